/*
 * Holds one doctor's detail record as immutable values, with the same fields as DoctorEntry plus
 * doctor_share_url.
 */
package com.bratalor.app.entry

/**
 * Equality and hashCode compare all seventeen fields, so two records with the same id but
 * differing text are unequal.
 */
data class DoctorDetailEntry(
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
    val real_name: String,
    val doctor_share_url: String
)
