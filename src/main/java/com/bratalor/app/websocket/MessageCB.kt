/*
 * Holds eleven read-only values; create_time is a String and user_name is Any, so both need
 * parsing or type checks before use.
 */
package com.bratalor.app.websocket

data class MessageCB(
    val create_time: String,
    val id: Int,
    val kefu_id: Int,
    val kefu_img: String,
    val kefu_name: String,
    val post: String,
    val post_type: String,
    val role_type: String,
    val user_id: Int,
    val user_img: String,
    val user_name: Any
)
