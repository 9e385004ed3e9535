package com.jallarix.common.extutil

import android.content.Context
import android.content.Intent

/**
 * Starting installed apps.
 */
object PackageUtils {

    /** Starts the launcher activity of packageName, if it has one. */
    fun startApp(context: Context?, packageName: String?) {
        context ?: return
        packageName ?: return
        val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
