/*
 * Holds required code and phone strings, with no optional fields or defaults.
 */
package com.bratalor.app.entry.request

data class PhoneRegisterBody(

    val code: String,
    val phone: String
)
