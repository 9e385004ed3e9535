package com.jallarix.common.extutil

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Formatting of times given in milliseconds.
 */
object TimeUtils {

    /** HH:mm:ss in China time (UTC+8), the zone the app's callers count on. */
    val TIME_SDF = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("GMT+08:00")
    }

    fun milliseconds2String(millis: Long, format: SimpleDateFormat): String = format.format(millis)
}
