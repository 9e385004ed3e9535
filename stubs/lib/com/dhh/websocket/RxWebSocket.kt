// Stand-in for RxWebSocket (com.dhh.websocket), which no registry serves: a WebSocket as an
// Observable, over OkHttp's WebSocket. A failed connection is opened again after the configured
// interval; disposing closes the socket.
package com.dhh.websocket

import android.util.Log
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

object RxWebSocket {
    private var config: Config? = null

    @JvmStatic
    fun setConfig(config: Config) {
        this.config = config
    }

    /** The socket at [url] (ws:// or wss://): an event on each open and on each text message. */
    @JvmStatic
    fun get(url: String): Observable<WebSocketInfo> = Observable.create<WebSocketInfo> { source ->
        val emitter = source.serialize()
        val config = config ?: Config.Builder().build()
        val request = Request.Builder().url(url).build()
        var socket: WebSocket? = null
        var retry: Disposable? = null
        fun log(text: String) {
            if (config.showLog) Log.d(config.logTag, text)
        }

        fun connect() {
            log("connecting $url")
            socket = config.client.newWebSocket(request, object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    log("open $url")
                    emitter.onNext(WebSocketInfo(webSocket, null, true))
                }

                // Only text frames are handled: binary messages get no event in this stub, unlike
                // RxWebSocket, which also emits them as ByteString events.
                override fun onMessage(webSocket: WebSocket, text: String) {
                    log("message $text")
                    emitter.onNext(WebSocketInfo(webSocket, text, false))
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    webSocket.close(code, reason)
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    log("closed $code $reason")
                    emitter.onComplete()
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    log("failure ${t.message}")
                    if (!emitter.isDisposed) {
                        retry = Schedulers.io().scheduleDirect(
                            { if (!emitter.isDisposed) connect() }, config.reconnectInterval, config.reconnectUnit
                        )
                    }
                }
            })
        }
        emitter.setCancellable {
            retry?.dispose()
            socket?.close(1000, null)
        }
        connect()
    }
}
