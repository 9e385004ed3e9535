// Stand-in for CityPicker's city (com.zaaach.citypicker.model), which no registry serves.
package com.zaaach.citypicker.model

/** A city the picker can offer: its name, its province and its weather-area code. */
open class City(val name: String, val province: String, val code: String) {
    override fun toString() = "${javaClass.simpleName}(name=$name, province=$province, code=$code)"
}

/** A city in the picker's list of popular cities. */
class HotCity(name: String, province: String, code: String) : City(name, province, code)

/** The city where the device is. */
class LocatedCity(name: String, province: String, code: String) : City(name, province, code)
