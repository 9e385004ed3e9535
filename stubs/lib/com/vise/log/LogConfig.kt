// Stand-in for ViseLog's configuration (com.vise.log), which no registry serves.
package com.vise.log

import android.util.Log

/** Settings read by [ViseLog.d]; each setter returns this config for chaining. */
class LogConfig {
    internal var allowLog = true
    internal var showBorders = false
    internal var tagPrefix = ""
    internal var formatTag = ""
    internal var level = Log.VERBOSE

    /** Whether anything is logged. */
    fun configAllowLog(allow: Boolean) = apply { allowLog = allow }

    /** Whether each message is framed by border lines. */
    fun configShowBorders(show: Boolean) = apply { showBorders = show }

    /** Text that starts every tag. */
    fun configTagPrefix(prefix: String) = apply { tagPrefix = prefix }

    /** Pattern appended to the tag: %d{date pattern}, %t thread, %c{-n} caller class. */
    fun configFormatTag(format: String) = apply { formatTag = format }

    /** Lowest android.util.Log priority that is logged. */
    fun configLevel(level: Int) = apply { this.level = level }
}
