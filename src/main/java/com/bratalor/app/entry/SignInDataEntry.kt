package com.bratalor.app.entry

/**
 * @Description: 签到数据
 */
data class SignInDataEntry(
    val date: String,
    val intergral: Int,
    val is_sign: Int
)
