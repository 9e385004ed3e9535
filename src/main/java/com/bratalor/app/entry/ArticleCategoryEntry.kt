/*
 * Describes a category that nests subcategories through a nullable, mutable children list of the
 * same type.
 */
package com.bratalor.app.entry

data class ArticleCategoryEntry(
    val id: Int,
    val name: String,
    val p_id: Int,
    val children: MutableList<ArticleCategoryEntry>?
)
