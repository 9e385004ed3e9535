/*
 * Carries one article's full detail as an immutable value; every property is val, so a changed
 * value needs copy().
 */
package com.bratalor.app.entry

/**
 * Generated equals and hashCode compare all sixteen properties, including the img_cover list.
 */
data class ArticleDetailEntry(
    val author_name: String,
    val category_ids: String,
    val content: String,
    val sub_content: String,
    val doctor_id: Int,
    val id: Int,
    val is_pay: Int,
    val is_price: Int,
    val org_name: String,
    val size: String,
    val title: String,
    val type: Int,
    val updated_at: String,
    val article_price: String,
    val img_cover: List<String>,
    val share_article_url: String
)
