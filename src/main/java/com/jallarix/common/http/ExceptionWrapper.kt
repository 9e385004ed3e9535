/*
 * Maps a failure to a CustomException whose code tells its kind. An existing CustomException
 * passes through unchanged. HTTP, parse, I/O and other errors each get their own code and fixed
 * message.
 */
package com.jallarix.common.http

import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.io.IOException

/**
 * Turns a failure that happened before an answer body arrived into a CustomException.
 */
object ExceptionWrapper {
    const val HTTP_ERROR = 1001
    const val NETWORK_ERROR = 1002
    const val PARSE_ERROR = 1003
    const val UNKNOWN_ERROR = 1004

    /**
     * An HTTP error keeps its status code in the message, so a 404 gives code 1001 with 404 in
     * brackets.
     */
    fun handleException(t: Throwable): Throwable = when (t) {
        is CustomException -> t
        is HttpException -> CustomException(HTTP_ERROR, "服务器错误(${t.code()})")
        is JsonParseException -> CustomException(PARSE_ERROR, "数据解析错误")
        is IOException -> CustomException(NETWORK_ERROR, "网络连接失败，请检查网络")
        else -> CustomException(UNKNOWN_ERROR, t.message ?: "未知错误")
    }
}
