package com.bratalor.app.entry.request

/**
 *  新建诊所请求
 */
data class DoctorPatientBody(
    val doctor_id:Int,   //诊所id
    val patient_id: Int,  //患者id
)
