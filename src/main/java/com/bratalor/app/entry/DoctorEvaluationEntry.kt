/*
 * Holds one evaluation record: star count, text, patient details and creation time.
 */
package com.bratalor.app.entry

data class DoctorEvaluationEntry(
    val created_at:String,
    val evaluate:String,
    val head_img:String,
    val id:Int,
    val patient_id:Int,
    val patient_name:String,
    val star:Int
)
