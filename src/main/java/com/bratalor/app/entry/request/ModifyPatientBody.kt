/*
 * Groups address, birth, head_img, name and sex values for the patient given by patient_id.
 */
package com.bratalor.app.entry.request

data class ModifyPatientBody(
    val address: String,
    val birth: String,
    val head_img: String,
    val name: String,
    val patient_id: Int,
    val sex: Int
)
