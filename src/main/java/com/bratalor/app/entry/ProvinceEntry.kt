/*
 * Province code and name, with child CityEntry items held in a list.
 */
package com.bratalor.app.entry

data class ProvinceEntry(
    val children: List<CityEntry>,
    val code: String,
    val name: String
) {

}
