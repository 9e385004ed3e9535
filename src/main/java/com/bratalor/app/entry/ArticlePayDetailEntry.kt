/*
 * Holds six strings, price among them, with no parsing or checks.
 */
package com.bratalor.app.entry

data class ArticlePayDetailEntry(
    val img_cover: String,
    val order_name: String,
    val order_sn: String,
    val price: String,
    val sub_content: String,
    val title: String
)
