/*
 * Stand-in for the host that starts the app (a phone's launcher and system; here Robolectric): the
 * manifest's launcher started with the permissions it asks for allowed, then each screen it goes on
 * to. Used by the start command and the tests.
 */
package com.bratalor.service

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object Host {
    val app get() = RuntimeEnvironment.getApplication()

    /** Lets answers already on their way arrive. */
    fun settle(millis: Long = 600) {
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The screen that [from] started last, created as the system would; null when none. */
    fun next(from: Activity): Activity? {
        val intent = shadowOf(from).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Starts the app as the host does: the manifest's launcher with the permissions it asks for
     * allowed, then each screen it goes on to, until one stays. Answers that screen.
     */
    fun startApp(): Activity {
        val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions!!)
        // What a phone has and Robolectric lacks, for the permission library's check of each grant.
        Robolectric.setupContentProvider(CallLog::class.java, android.provider.CallLog.AUTHORITY)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var screen = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        while (true) {
            settle()
            screen = next(screen) ?: return screen
        }
    }

    /** The texts a person sees on the screen, top to bottom. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)
}
