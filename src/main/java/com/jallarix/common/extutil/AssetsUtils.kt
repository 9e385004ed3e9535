package com.jallarix.common.extutil

import android.content.Context

/**
 * Reading files packed in assets/.
 */
object AssetsUtils {

    /** The whole text of the UTF-8 asset fileName. */
    fun getTextFromAssets(context: Context, fileName: String): String =
            context.assets.open(fileName).bufferedReader().use { it.readText() }
}
