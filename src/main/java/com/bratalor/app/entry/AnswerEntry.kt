/*
 * Holds one answer record: content, created_at, head_img, voice_time, and several integer type and
 * id fields.
 */
package com.bratalor.app.entry

data class AnswerEntry(
    val answer_type: Int,
    val content: String,
    val created_at: String,
    val head_img: String,
    val patient_id: Int,
    val type: Int,
    val doctor_id: Int,
    val id: Int,
    val voice_time: Int
)
