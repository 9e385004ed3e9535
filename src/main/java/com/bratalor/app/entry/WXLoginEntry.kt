/*
 * WX login result in which every field is nullable, so readers must null-check each value.
 */
package com.bratalor.app.entry

data class WXLoginEntry(
    val head_img: String?,
    val id: Int?,
    val name: String?,
    val phone: String?,
    val unionid: String?,
    val token: String?
)
