// Stand-in for the JPush push service client (cn.jpush.android.api.JPushInterface), which no registry
// serves. The push service itself is not rebuilt: init() gives this device a registration id, made
// once and kept in SharedPreferences, and reports it to the app's JPushMessageReceiver.
//
// Intent protocol (used by init() and by anything that stands in for the push server, e.g. a test):
//   action   ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE",
//            package = the app's package, category = the app's package
//   EXTRA_CALLBACK "cn.jpush.android.CALLBACK": which callback runs:
//     CALLBACK_REGISTER "register"             → onRegister(context, EXTRA_REGISTRATION_ID)
//     CALLBACK_MESSAGE "message"               → onMessage(context, CustomMessage)
//     CALLBACK_NOTIFY_ARRIVED "notify_arrived" → onNotifyMessageArrived(context, NotificationMessage)
//     CALLBACK_NOTIFY_OPENED "notify_opened"   → onNotifyMessageOpened(context, NotificationMessage)
//   message fields (all strings): EXTRA_MSG_ID "cn.jpush.android.MSG_ID",
//     EXTRA_TITLE "cn.jpush.android.TITLE", EXTRA_CONTENT "cn.jpush.android.CONTENT",
//     EXTRA_EXTRA "cn.jpush.android.EXTRA" (the JSON extras)
package cn.jpush.android.api

import android.content.Context
import android.content.Intent
import android.util.Log
import java.util.UUID

object JPushInterface {
    const val ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE"
    const val EXTRA_CALLBACK = "cn.jpush.android.CALLBACK"
    const val CALLBACK_REGISTER = "register"
    const val CALLBACK_MESSAGE = "message"
    const val CALLBACK_NOTIFY_ARRIVED = "notify_arrived"
    const val CALLBACK_NOTIFY_OPENED = "notify_opened"
    const val EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID"
    const val EXTRA_MSG_ID = "cn.jpush.android.MSG_ID"
    const val EXTRA_TITLE = "cn.jpush.android.TITLE"
    const val EXTRA_CONTENT = "cn.jpush.android.CONTENT"
    const val EXTRA_EXTRA = "cn.jpush.android.EXTRA"

    private const val PREFS = "jpush"
    private const val KEY_ID = "registration_id"
    private const val TAG = "JPush"
    private var debug = false

    /** Whether the service logs what it does. */
    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        this.debug = debug
    }

    /** Registers this device and reports its id to the app's receiver (onRegister). */
    @JvmStatic
    fun init(context: Context) {
        val id = getRegistrationID(context)
        if (debug) Log.d(TAG, "registered: $id")
        context.sendBroadcast(Intent(ACTION_RECEIVE_MESSAGE).apply {
            setPackage(context.packageName)
            addCategory(context.packageName)
            putExtra(EXTRA_CALLBACK, CALLBACK_REGISTER)
            putExtra(EXTRA_REGISTRATION_ID, id)
        })
    }

    /** This device's registration id, made on first use and kept. */
    @JvmStatic
    fun getRegistrationID(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString(KEY_ID, null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString(KEY_ID, it).apply()
        }
    }
}
