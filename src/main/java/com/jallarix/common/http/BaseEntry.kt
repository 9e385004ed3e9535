package com.jallarix.common.http

/**
 * The envelope of every answer: code 0 is success and data holds the result; otherwise msg says why.
 */
data class BaseEntry<T>(
    val code: Int,
    val msg: String,
    val data: T
)
