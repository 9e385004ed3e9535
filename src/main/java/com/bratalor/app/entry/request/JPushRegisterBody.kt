/*
 * Holds platform, registerId and roleType; userId, alias and tag default to null.
 */
package com.bratalor.app.entry.request

data class JPushRegisterBody(
    val platform: String,
    val registerId: String,
    val roleType: String,
    val userId: String? = null,
    val alias: String? = null,
    val tag: String? = null)
