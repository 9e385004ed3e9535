/*
 * Seven string fields for a WX payment result; package is in backticks because it is a Kotlin
 * keyword.
 */
package com.bratalor.app.entry

data class WXPayResultDataEntry(
    val `package`: String,
    val appid: String,
    val noncestr: String,
    val partnerid: String,
    val prepayid: String,
    val sign: String,
    val timestamp: String
)
