/*
 * Holds eight read-only comment properties; the data class derives equality, hashing and copy from
 * all eight.
 */
package com.bratalor.app.entry

data class ArticleCommentDetailEntry(
    val content: String,
    val created_at: String,
    val id: Int,
    val p_patient_id: Int,
    val p_patient_id_name: String,
    val patient_id: Int,
    val patient_name: String,
    val patient_url: String
)
