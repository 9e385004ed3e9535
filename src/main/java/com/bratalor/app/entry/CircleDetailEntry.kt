/*
 * Holds one circle's description, id, image, join count and name.
 */
package com.bratalor.app.entry

data class CircleDetailEntry(
    val description: String,
    val id: Int,
    val image: String,
    val join_nums: Int,
    val name: String
)
