/*
 * Holds one question-detail record as an immutable value, with equality, hashing, toString and
 * copy generated from all twenty-four properties.
 */
package com.bratalor.app.entry

/**
 * Every property is non-null without a default, so each must be supplied; times stay unparsed
 * strings.
 */
data class QuestionDetailEntry(
    val appointment_time: String,
    val branch_id: Int,
    val branch_name: String,
    val content: String,
    val created_at: String,
    val doctor_id: Int,
    val doctor_img: String,
    val doctor_name: String,
    val hospital_id: Int,
    val hospital_name: String,
    val id: Int,
    val img_urls: String,
    val is_evaluate: Int,
    val order_sn: String,
    val patient_age: Int,
    val patient_name: String,
    val patient_phone: String,
    val patient_sex: Int,
    val position_id: Int,
    val position_name: String,
    val price: Double,
    val question: String,
    val status: Int,
    val type: Int
)
