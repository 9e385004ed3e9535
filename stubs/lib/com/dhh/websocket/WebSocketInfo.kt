// Stand-in for RxWebSocket's event (com.dhh.websocket.WebSocketInfo), which no registry serves.
package com.dhh.websocket

import okhttp3.WebSocket

/** One event of a socket: it opened ([isOnOpen]), or a text message ([stringMsg]) arrived. */
class WebSocketInfo internal constructor(
    val webSocket: WebSocket,
    val stringMsg: String?,
    val isOnOpen: Boolean
)
