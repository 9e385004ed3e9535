package com.jallarix.common.util

import android.content.Context

/**
 * The app's cache folders (images, crops).
 */
object CacheUtil {

    /** Deletes everything in the internal and external cache folders. */
    fun clearAllCache(context: Context) {
        context.cacheDir?.listFiles()?.forEach { it.deleteRecursively() }
        context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
