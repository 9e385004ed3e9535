// Stand-in for JPush's JPushMessageReceiver (cn.jpush.android.service), which no registry serves: a
// BroadcastReceiver that hands each push intent to its callback. The intent protocol is described
// in cn.jpush.android.api.JPushInterface.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage

/** Receives the push service's events; the app overrides the callbacks it needs. */
abstract class JPushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != JPushInterface.ACTION_RECEIVE_MESSAGE) return
        val id = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID)
        val title = intent.getStringExtra(JPushInterface.EXTRA_TITLE)
        val content = intent.getStringExtra(JPushInterface.EXTRA_CONTENT)
        val extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
        when (intent.getStringExtra(JPushInterface.EXTRA_CALLBACK)) {
            JPushInterface.CALLBACK_REGISTER ->
                onRegister(context, intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID))
            JPushInterface.CALLBACK_MESSAGE -> onMessage(context, CustomMessage(id, title, content, extra))
            JPushInterface.CALLBACK_NOTIFY_ARRIVED ->
                onNotifyMessageArrived(context, NotificationMessage(id, title, content, extra))
            JPushInterface.CALLBACK_NOTIFY_OPENED ->
                onNotifyMessageOpened(context, NotificationMessage(id, title, content, extra))
        }
    }

    open fun onMessage(context: Context?, msg: CustomMessage?) {}

    open fun onNotifyMessageArrived(context: Context?, msg: NotificationMessage?) {}

    open fun onNotifyMessageOpened(context: Context?, msg: NotificationMessage?) {}

    open fun onRegister(context: Context?, registrationId: String?) {}
}
