package com.jallarix.common.http

/**
 * A failed call: the service's non-zero code and msg, or a transport failure put in words by
 * ExceptionWrapper. msg is what the screens toast.
 */
class CustomException(val code: Int, val msg: String) : Exception(msg)
