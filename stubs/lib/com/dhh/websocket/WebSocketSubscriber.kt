// Stand-in for RxWebSocket's observer (com.dhh.websocket.WebSocketSubscriber), which no registry
// serves: splits the socket's events into onOpen and onMessage.
package com.dhh.websocket

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.WebSocket

/** Observes [RxWebSocket.get]; override the events that matter. */
abstract class WebSocketSubscriber : Observer<WebSocketInfo> {

    /** The socket opened (again, after a reconnect); it can send from now on. */
    open fun onOpen(webSocket: WebSocket) {}

    /** A text message arrived. */
    open fun onMessage(text: String) {}

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(info: WebSocketInfo) {
        if (info.isOnOpen) onOpen(info.webSocket) else info.stringMsg?.let { onMessage(it) }
    }

    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
