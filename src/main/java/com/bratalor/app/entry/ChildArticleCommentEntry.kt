package com.bratalor.app.entry

/**
 * A reply under an ArticleCommentEntry; p_patient_* name the patient replied to (0 when none).
 */
data class ChildArticleCommentEntry(
    val content: String,
    val created_at: String,
    val head_img: String,
    val id: Int,
    val p_patient_id: Int,
    val p_patient_name: String,
    val patient_id: Int,
    val patient_name: String
)
