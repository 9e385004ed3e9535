/*
 * Fixes category_id and patient_id, but title and the nullable content list are var and can be
 * reassigned.
 */
package com.bratalor.app.entry.request

import com.bratalor.app.entry.PostsContentEntry

data class PostsBody(
    val category_id: Int,
    val patient_id: Int,
    var title: String,
    var content: List<PostsContentEntry>?
)
