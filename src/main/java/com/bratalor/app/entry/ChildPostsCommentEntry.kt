package com.bratalor.app.entry

/**
 * A reply under a PostsCommentEntry; p_patient_* name the patient replied to (0 when none).
 */
data class ChildPostsCommentEntry(
    val content: String,
    val created_at: String,
    val id: Int,
    val p_patient_id: Int,
    val p_patient_name: String,
    val patient_id: Int,
    val patient_img: String,
    val patient_name: String
)
