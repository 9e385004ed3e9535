// Stand-in for JPush's notification message (cn.jpush.android.api), which no registry serves.
package cn.jpush.android.api

/** A pushed notification. */
data class NotificationMessage(
    @JvmField val msgId: String?,
    @JvmField val notificationTitle: String?,
    @JvmField val notificationContent: String?,
    @JvmField val notificationExtras: String?
)
