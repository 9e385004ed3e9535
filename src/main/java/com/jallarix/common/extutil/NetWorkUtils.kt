package com.jallarix.common.extutil

import android.content.Context
import android.net.ConnectivityManager

/**
 * The current network connection.
 */
object NetWorkUtils {

    /** "wifi", "mobile" (or the system's name of another type; empty when it has none), or "none" when offline. */
    fun getNetworkTypeName(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        if (info == null || !info.isConnected) return "none"
        return if (info.type == ConnectivityManager.TYPE_WIFI) "wifi" else info.typeName.orEmpty().toLowerCase()
    }
}
