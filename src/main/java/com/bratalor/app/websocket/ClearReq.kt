/*
 * Payload that identifies a user by numeric id and type string.
 */
package com.bratalor.app.websocket

data class ClearReq(
    val user_id: Int,
    val usertype: String
)
