/*
 * Holds a selected city name with province, city and a nullable county code.
 */
package com.bratalor.app.entry

data class SelectCityEntry(
    var name: String, var provinceCode: String, var cityCode: String, var countyCode: String?
)
