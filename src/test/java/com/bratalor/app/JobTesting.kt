package com.bratalor.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratalor.app.common.LoginManager
import com.bratalor.app.entry.PatientDetailEntry
import com.bratalor.app.entry.request.PhoneBody
import com.bratalor.app.entry.request.PhoneLoginBody
import com.bratalor.app.http.Api
import com.bratalor.service.StandInService
import com.jallarix.common.http.ApiClient
import com.jallarix.common.util.SPUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the job tests share: the service stand-in, a signed-in patient, and screens started the way
 * the app starts them (the intent a screen starts is created as the system would).
 */
object JobTesting {
    val app get() = RuntimeEnvironment.getApplication()

    /** The service, freshly seeded, with every host the app names pointed at it. */
    fun service() {
        StandInService.start()
        StandInService.reset()
    }

    /** Runs the main looper until [value] gives non-null (answers arrive on other threads). */
    fun <T> await(millis: Long = 10_000, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "nothing arrived in $millis ms" }
            Thread.sleep(20)
        }
    }

    /** Lets answers already on their way arrive. */
    fun settle(millis: Long = 600) {
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Signs a patient in on the service by SMS code and keeps the login as the app's login does. */
    fun signIn(phone: String = "13800000001"): PatientDetailEntry {
        service()
        var sent: Boolean? = null
        Api.sendMsgCode(PhoneBody(phone), { sent = it })
        await { sent }
        var patientId: Int? = null
        Api.login(PhoneLoginBody(StandInService.smsCode(phone)!!, phone, "", null), success = {
            ApiClient.setToken(it.token ?: "")
            SPUtils.putBase(app, "token", it.token ?: "")
            patientId = it.id
        })
        val id = await { patientId }
        var patient: PatientDetailEntry? = null
        Api.getPatientDetail(id, success = { patient = it })
        LoginManager.patient = await { patient }
        SPUtils.putBase(app, "patient_id", id)
        return LoginManager.patient!!
    }

    /** The screen [cls] started by an intent with [extras], created, started and resumed. */
    fun <A : Activity> launch(cls: Class<A>, extras: Intent.() -> Unit = {}): A =
        Robolectric.buildActivity(cls, Intent(app, cls).apply(extras)).setup().get()

    /** The row at [pos] of [rv], scrolled into view and laid out. */
    fun row(rv: android.support.v7.widget.RecyclerView, pos: Int): View {
        rv.scrollToPosition(pos)
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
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

    /** The texts a person sees on the screen, top to bottom. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)
}
