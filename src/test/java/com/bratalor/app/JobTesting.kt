package com.bratalor.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.bratalor.app.common.LoginManager
import com.bratalor.app.entry.PatientDetailEntry
import com.bratalor.app.entry.request.PhoneBody
import com.bratalor.app.entry.request.PhoneLoginBody
import com.bratalor.app.http.Api
import com.bratalor.service.Host.app
import com.bratalor.service.StandInService
import com.jallarix.common.http.ApiClient
import com.jallarix.common.util.SPUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * What the job tests share: the service stand-in, a signed-in patient, and screens started by an
 * intent (the host's part is in com.bratalor.service.Host).
 */
object JobTesting {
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
}
