/*
 * Holds a whole post: its category, author, title, created time, comment and zan counts, a
 * content_sub string and a list of content blocks.
 */
package com.bratalor.app.entry

data class PostsDetailEntry(
    val category_id: Int,
    val category_name: String,
    val category_status: Int,
    val comment_nums: Int,
    val content: List<PostsContentEntry>,
    val content_sub: String,
    val created_at: String,
    val id: Int,
    val patient_id: Int,
    val patient_img: String,
    val patient_name: String,
    val title: String,
    val zan_nums: Int
)
