/*
 * Carries one Int, userid; instances with equal userid compare equal.
 */
package com.bratalor.app.websocket

data class LoginReq(
    val userid: Int
)
