/*
 * Describes a recommended circle; only join is mutable, so it can change in place.
 */
package com.bratalor.app.entry

data class RecommendCircleEntry(
    val id: Int,
    val image: String,
    var join: Int,
    val name: String,
    val rownum: Int,
    val sort: Int
)
