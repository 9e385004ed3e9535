/*
 * Holds an upload's total_time as a Double, its content length as an Int, and its url.
 */
package com.bratalor.app.entry

data class UploadEntry(
    val total_time: Double,
    val upload_content_length: Int,
    val url: String
)
