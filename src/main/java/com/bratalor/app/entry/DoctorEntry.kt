/*
 * Holds one doctor's summary record as immutable values, with data-class equality, copy and
 * component functions.
 */
package com.bratalor.app.entry

/**
 * The three price fields are strings, so they need parsing before any arithmetic.
 */
data class DoctorEntry(
    val branch_id: Int,
    val branch_name: String,
    val description: String,
    val good_at: String,
    val hospital_id: Int,
    val hospital_name: String,
    val id: Int,
    val img: String,
    val level: String,
    val logo: String,
    val more_price: String,
    val one_price: String,
    val phone_price: String,
    val position_id: Int,
    val position_name: String,
    val real_name: String
)
