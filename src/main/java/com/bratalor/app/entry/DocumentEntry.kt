/*
 * Recursive node whose data list holds child DocumentEntry items; p_id defaults to 0.
 */
package com.bratalor.app.entry

data class DocumentEntry(
    val data: List<DocumentEntry>,
    var name: String?,
    var p_id: Int = 0,
    val id: Int,
    val img_urls: String,
    val time: String
)
