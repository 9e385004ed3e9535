/*
 * Holds one article's summary; only collect_nums and zan_nums are var, so just those two counts
 * can change in place.
 */
package com.bratalor.app.entry

/**
 * Both counts take part in equals and hashCode, so changing one also changes the hash of an
 * instance stored as a map key or set element.
 */
data class ArticleEntry(
    val article_price: String,
    val author_name: String,
    var collect_nums: Int,
    val doctor_id: Int,
    val id: Int,
    val img_cover: List<String>,
    val is_price: Int,
    val sub_content: String,
    val title: String,
    val type: Int,
    var zan_nums: Int,
    val article_id: Int,
    val video_time: String
)
