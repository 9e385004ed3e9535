/*
 * Carries one patient question with its doctor, hospital, branch, position, price, status and
 * time, all as read-only values.
 */
package com.bratalor.app.entry

data class QuestionEntry(
    val branch_id: Int,
    val branch_name: String,
    val doctor_id: Int,
    val doctor_img: String,
    val doctor_name: String,
    val hospital_id: Int,
    val hospital_name: String,
    val id: Int,
    val is_evaluate: Int,
    val patient_name: String,
    val position_id: Int,
    val position_name: String,
    val price: String,
    val question: String,
    val status: Int,
    val time: String
)
