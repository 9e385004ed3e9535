/*
 * Holds sixteen read-only values as a data class, so equality, hashing, copy and toString cover
 * all of them.
 */
package com.bratalor.app.websocket

/**
 * birthday, sex and udid are typed Any, so callers must check their runtime type before use.
 */
data class LoginCB(
    val birthday: Any,
    val created_at: Int,
    val fd: Int,
    val head_img: String,
    val id: Int,
    val last_contact_time: Int,
    val phone: String,
    val product_id: Int,
    val sex: Any,
    val status: String,
    val token: String,
    val udid: Any,
    val updated_at: Int,
    val user_id: Int,
    val user_name: String,
    val user_role: String
)
