/*
 * Generic server reply envelope holding the payload, action, message, return code and optional
 * paging.
 */
package com.bratalor.app.websocket

data class BaseCB<T>(
    val data: T,
    val action: String,
    val msg: String,
    val ret: Int,
    val page: PageCB?
)
