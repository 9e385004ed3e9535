/*
 * Holds one comment record whose seven properties are all read-only and non-null.
 */
package com.bratalor.app.entry

data class PostsCommentDetailEntry(
    val content: String,
    val created_at: String,
    val id: Int,
    val p_patient_id: Int,
    val patient_id: Int,
    val patient_img: String,
    val patient_name: String
)
