/*
 * Generic request envelope naming a class and an action, with a typed payload.
 */
package com.bratalor.app.websocket

data class BaseReq<T>(
    val `class`: String,
    val data: T,
    val action: String
)
