// Stand-in for JPush's custom (in-app) message (cn.jpush.android.api), which no registry serves.
package cn.jpush.android.api

/** A custom message pushed to the app; not shown as a notification. */
data class CustomMessage(
    @JvmField val messageId: String?,
    @JvmField val title: String?,
    @JvmField val message: String?,
    @JvmField val extra: String?
)
