/*
 * Holds the single string body of an Alipay payment result.
 */
package com.bratalor.app.entry

data class ALiPayResultDataEntry(
    val body: String
)
