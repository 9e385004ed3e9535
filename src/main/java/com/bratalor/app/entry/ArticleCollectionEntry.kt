/*
 * Holds eight read-only properties; the data class derives equals, hashCode and copy from all of
 * them.
 */
package com.bratalor.app.entry

data class ArticleCollectionEntry(
    val article_id: Int,
    val id: Int,
    val img_cover: List<String>,
    val patient_id: Int,
    val substr_content: String,
    val title: String,
    val type: Int,
    val updated_at: String
)
