package com.jallarix.common.util

import android.content.Context

/**
 * Sizes of the system bars.
 */
object BarUtils {

    /** Height in px of the navigation bar, 0 when the system names none. */
    fun getNavigationBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
