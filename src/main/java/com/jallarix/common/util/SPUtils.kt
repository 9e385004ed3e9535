package com.jallarix.common.util

import android.content.Context

/**
 * The app's saved values (token, patient id, search history) in one SharedPreferences file.
 */
object SPUtils {

    private const val FILE_NAME = "share_data"

    private fun sp(context: Context) = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getString(context: Context, key: String): String? = sp(context).getString(key, null)

    /** -1 when absent. */
    fun getInt(context: Context, key: String): Int = sp(context).getInt(key, -1)

    /** Saves an Int, String, Boolean, Long or Float under key; other types as their toString(). */
    fun putBase(context: Context, key: String, value: Any) {
        val editor = sp(context).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun removeKeyName(context: Context, key: String) {
        sp(context).edit().remove(key).apply()
    }

    fun putStringSet(context: Context, key: String, set: Set<String>) {
        sp(context).edit().putStringSet(key, HashSet(set)).apply()
    }

    /** A copy of the saved set, or null when absent. */
    fun getStringSet(context: Context, key: String): Set<String>? = sp(context).getStringSet(key, null)?.toSet()
}
