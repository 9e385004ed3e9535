/*
 * Product record whose images arrive as a list of strings.
 */
package com.bratalor.app.entry

data class ProductEntry(
    val cash: String,
    val first_img: String,
    val id: Int,
    val intergral: Int,
    val list_img: List<String>,
    val product_name: String
) {

}
