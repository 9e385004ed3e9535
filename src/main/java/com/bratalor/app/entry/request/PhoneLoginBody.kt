/*
 * Requires code and phone; registerid and unionid default to null when omitted.
 */
package com.bratalor.app.entry.request

data class PhoneLoginBody(
    val code: String,
    val phone: String,
    val registerid: String? = null,
    val unionid: String? = null
)
