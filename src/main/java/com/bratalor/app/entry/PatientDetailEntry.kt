/*
 * Holds sixteen values as a data class; every property is a non-null var without a default, so
 * each one must be passed at construction.
 */
package com.bratalor.app.entry

data class PatientDetailEntry(
    var address: String,
    var birth: String,
    var cash: String,
    var head_img: String,
    var id: Int,
    var intergral: Int,
    var invite_code: String,
    var code: String,
    var login_time: Int,
    var name: String,
    var phone: String,
    var r_status: Int,
    var sex: Int,
    var token: String,
    var token_time: Int,
    var sign_date: Int
)
