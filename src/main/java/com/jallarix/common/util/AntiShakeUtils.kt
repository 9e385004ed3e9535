package com.jallarix.common.util

import android.os.SystemClock
import android.view.View

/**
 * Drops repeated taps: a second click on the same view within a second is invalid.
 */
object AntiShakeUtils {

    private const val INTERVAL = 1000L
    private var lastView: View? = null
    private var lastTime = 0L

    fun isInvalidClick(view: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (view === lastView && now - lastTime < INTERVAL) return true
        lastView = view
        lastTime = now
        return false
    }
}
