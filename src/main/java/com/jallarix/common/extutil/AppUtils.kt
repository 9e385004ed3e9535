package com.jallarix.common.extutil

import android.app.ActivityManager
import android.content.Context

/**
 * State of the app's own process and task.
 */
object AppUtils {

    /** true when no process of this app is in the foreground. */
    fun isAppInBackground(context: Context?): Boolean {
        context ?: return true
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.runningAppProcesses.orEmpty().none {
            it.processName == context.packageName &&
                    it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }

    /** Brings the app's task to the front; false when it has none. */
    fun setTopApp(context: Context?): Boolean {
        context ?: return false
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val task = am.appTasks.firstOrNull() ?: return false
        am.moveTaskToFront(task.taskInfo.id, 0)
        return true
    }
}
