/*
 * Carries a required user_id; page defaults to null, so MsgListReq(5) leaves it unset.
 */
package com.bratalor.app.websocket

data class MsgListReq(
    val user_id: Int,
    val page: Int? = null
)
