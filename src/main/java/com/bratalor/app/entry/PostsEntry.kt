/*
 * Immutable post record holding author, text, image and count fields; equality, hashing and copy
 * come from all thirteen constructor properties.
 */
package com.bratalor.app.entry

data class PostsEntry(
    val category_id: Int,
    val category_name: String,
    val comment_nums: Int,
    val content: String,
    val created_at: String,
    val id: Int,
    val img_urls: String,
    val patient_id: Int,
    val patient_img: String,
    val patient_name: String,
    val title: String,
    val zan_nums: Int,
    val r_status: Int
) {

}
