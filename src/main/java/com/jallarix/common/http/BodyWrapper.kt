package com.jallarix.common.http

/**
 * The envelope of every request body: the body goes out as {"data": body}.
 */
data class BodyWrapper<T>(val data: T)
