package com.jallarix.common.util

/**
 * Checks of user input.
 */
object ValidatorUtils {

    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    /** A mainland mobile number: 11 digits, 1 then 3-9. */
    fun checkMobile(phone: String?): Boolean = phone != null && MOBILE.matches(phone)

    /** 13800001234 → 138****1234; other input is returned as it is. */
    fun phoneNoHide(phone: String?): String =
            if (phone != null && phone.length == 11) phone.substring(0, 3) + "****" + phone.substring(7) else phone ?: ""
}
