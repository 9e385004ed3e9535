/*
 * Holds login result fields; token is the only nullable field.
 */
package com.bratalor.app.entry

data class LoginResultEntry (
        val head_img: String,
        val id: Int,
        val name: String,
        val phone: String,
        val token: String?)
