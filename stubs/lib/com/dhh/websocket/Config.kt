// Stand-in for RxWebSocket's settings (com.dhh.websocket.Config), which no registry serves.
package com.dhh.websocket

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** How [RxWebSocket] connects: the OkHttp client, logging, and the wait before reconnecting. */
class Config private constructor(
    internal val client: OkHttpClient,
    internal val showLog: Boolean,
    internal val logTag: String,
    internal val reconnectInterval: Long,
    internal val reconnectUnit: TimeUnit
) {
    class Builder {
        private var client: OkHttpClient? = null
        private var showLog = false
        private var logTag = "RxWebSocket"
        private var reconnectInterval = 1L
        private var reconnectUnit = TimeUnit.SECONDS

        fun setClient(client: OkHttpClient) = apply { this.client = client }

        fun setShowLog(showLog: Boolean, logTag: String) = apply {
            this.showLog = showLog
            this.logTag = logTag
        }

        fun setReconnectInterval(interval: Long, unit: TimeUnit) = apply {
            reconnectInterval = interval
            reconnectUnit = unit
        }

        fun build() = Config(client ?: OkHttpClient(), showLog, logTag, reconnectInterval, reconnectUnit)
    }
}
