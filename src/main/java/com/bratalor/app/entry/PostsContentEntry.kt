/*
 * Holds one block of a post: text or an image URL with its size, plus optional flags.
 */
package com.bratalor.app.entry

data class PostsContentEntry(
    var content: String?,
    var img_urls: String?,
    var imageHeight: Float?,
    var imageWidth: Float?,
    var isChecked: Boolean?,
    var hasWatcher: Boolean?
)
