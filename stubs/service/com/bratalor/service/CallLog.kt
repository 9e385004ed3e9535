/*
 * Stand-in for the phone's call log, which Robolectric lacks: an empty provider that the host
 * (Host.startApp) sets up at CallLog.AUTHORITY, where the permission library reads to check a grant.
 */
package com.bratalor.service

/** The phone's call log, empty. */
class CallLog : android.content.ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: android.net.Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        android.database.MatrixCursor(projection ?: arrayOf("_id"))
    override fun getType(uri: android.net.Uri): String? = null
    override fun insert(uri: android.net.Uri, values: android.content.ContentValues?) = android.content.ContentUris.withAppendedId(uri, 1)
    override fun delete(uri: android.net.Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<out String>?) = 0
}
