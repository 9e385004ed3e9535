/*
 * Carries four read-only values: chat_id and user_id as Ints, post and post_type as Strings.
 */
package com.bratalor.app.websocket

data class MessageReq(
    val chat_id: Int,
    val post: String,
    val post_type: String,
    val user_id: Int
)
