// Stand-in for ViseLog's LogcatTree (com.vise.log.inner), which no registry serves: writes to
// android.util.Log.
package com.vise.log.inner

import android.util.Log

/** Sends log lines to Logcat. */
class LogcatTree : Tree {
    override fun log(priority: Int, tag: String, message: String) {
        Log.println(priority, tag, message)
    }
}
