package com.bratalor.app.entry

/**
 * A city under a ProvinceEntry.
 */
data class CityEntry(
    val code: String,
    val name: String
)
