/*
 * Sends broadcasts to the app's own package, shaped as the JPush service would send them, with the
 * kind of event in EXTRA_CALLBACK. The effects are checked through MessageManager and
 * StandInService. Message and notify-arrived callbacks reload the category badges. A register
 * callback uploads the registration id for the signed-in patient. Notify-opened starts
 * SplashActivity.
 */
package com.bratalor.app.jpush

import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.bratalor.service.Host.app
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.signIn
import com.bratalor.app.common.MessageManager
import com.bratalor.app.entry.request.JPushRegisterBody
import com.bratalor.app.ui.SplashActivity
import com.bratalor.service.StandInService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the push service hands the app's receiver. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    private fun push(callback: String, extras: Intent.() -> Unit = {}) =
        app.sendBroadcast(Intent(JPushInterface.ACTION_RECEIVE_MESSAGE).apply {
            setPackage(app.packageName)
            addCategory(app.packageName)
            putExtra(JPushInterface.EXTRA_CALLBACK, callback)
            putExtra(JPushInterface.EXTRA_TITLE, "新消息")
            extras()
        })

    /**
     * Waits for the "system" category whose badge text equals count. The badge is compared as a
     * string.
     */
    private fun awaitUnread(count: String) = await {
        MessageManager.listMessageCategory.firstOrNull { it.categoryCode == "system" && it.categoryBedge == count }
    }

    @Test
    fun messagesReloadTheBadgesRegistrationIsUploadedAndOpeningBringsTheAppForward() {
        val patient = signIn()
        StandInService.state.message(patient.id, "system", "通知", "一", "", "")
        push(JPushInterface.CALLBACK_MESSAGE)
        // Each message added on the service raises the expected badge by one, from "3" to "4".
        awaitUnread("3")
        StandInService.state.message(patient.id, "system", "通知", "二", "", "")
        push(JPushInterface.CALLBACK_NOTIFY_ARRIVED)
        awaitUnread("4")

        push(JPushInterface.CALLBACK_REGISTER) { putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-1") }
        // The service's device list may hold other kinds of bodies, so only JPushRegisterBody
        // entries with this registration id are searched.
        val device = await { StandInService.state.devices.filterIsInstance<JPushRegisterBody>().firstOrNull { it.registerId == "reg-1" } }
        // Compares by equality on platform, registration id, role and the patient id as text.
        assertEquals(JPushRegisterBody("android", "reg-1", "patient", patient.id.toString()), device)

        // Drops earlier starts so the peek below sees only what opening the notification started.
        shadowOf(app).clearNextStartedActivities()
        push(JPushInterface.CALLBACK_NOTIFY_OPENED)
        await { shadowOf(app).peekNextStartedActivity() }
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
