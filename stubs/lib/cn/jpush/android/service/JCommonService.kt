// Stand-in for JPush's JCommonService (cn.jpush.android.service), which no registry serves: the
// service the app declares for the push SDK. The push connection is not rebuilt, so it does nothing.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** The push SDK's service; binds to nothing. */
open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
