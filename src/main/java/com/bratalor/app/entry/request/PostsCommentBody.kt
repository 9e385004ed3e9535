/*
 * Holds the fields of a comment for a circle; content and type can be reassigned, while p_id and
 * p_patient_id default to null.
 */
package com.bratalor.app.entry.request

data class PostsCommentBody(
    val circle_id: Int,
    val patient_id: Int,
    var content: String,
    var type: Int,
    var p_id: Int? = null,
    var p_patient_id: Int? = null
)
