/*
 * Covers phone sign-in, the SMS-code screen with its resend countdown, and WeChat login with phone
 * binding. setUp clears EventBus's default instance by reflection and routes RxJava's computation
 * scheduler to a TestScheduler. As a result, the countdown moves only when a test advances clock,
 * and tearDown resets the RxJava hooks. weChatAuth launches WXEntryActivity with the extras of a
 * WeChat login reply. started waits for the next intent without consuming it, and next then opens
 * the activity it names.
 */
package com.bratalor.app.ui.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.bratalor.service.Host.app
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.next
import com.bratalor.app.JobTesting.service
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.app.R
import com.bratalor.app.ui.MainActivity
import com.bratalor.app.wxapi.WXEntryActivity
import com.bratalor.service.StandInService
import com.jallarix.common.util.SPUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Phone sign-in, WeChat login and phone binding. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * Drives every computation-scheduler timer created after setUp. The countdown text changes
     * only when a test advances this clock.
     */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        // Screens of earlier tests stay registered on the default bus; each test gets a fresh one.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Peeks rather than polls, so the intent stays queued for next or for later checks.
     */
    private fun started(from: Activity): Intent = await { shadowOf(from).peekNextStartedActivity() }

    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The intent WeChat starts the app's WXEntryActivity with, answering a login request. */
    private fun weChatAuth(code: String) = launch(WXEntryActivity::class.java) {
        // The response bundle carries only the code. The service turns code c1 into union id
        // wx-c1, as the bind test asserts.
        putExtras(Bundle().also { SendAuth.Resp().apply { this.code = code }.toBundle(it) })
        val content = "weixin://sendresp?appid=x"
        // The message extras name the WeChat package as sender, with a send-response content and
        // SDK version 1.
        putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        putExtra("_mmessage_content", content)
        putExtra("_mmessage_sdkVersion", 1)
        putExtra("_mmessage_appPackage", "com.tencent.mm")
        putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, "com.tencent.mm"))
        putExtra("_wxapi_command_type", 1)
    }

    private fun enterCode(screen: Activity, code: String) {
        screen.type(R.id.inputCode, code)
        // The button submits the typed code, and the screen then starts the next activity.
        screen.click(R.id.btn)
    }

    @Test
    fun phoneSignInSavesTheTokenAndOpensTheMainScreen() {
        service()
        val signIn = launch(SignInActivity::class.java)
        signIn.type(R.id.userPhone, "13800000009")
        signIn.click(R.id.btn)
        // started waits until the sign-in screen has started the code screen, and next then opens
        // it.
        val codeScreen = next(signIn.also { started(it) })!!
        assertEquals("13800000009", codeScreen.intent.getStringExtra("phone"))
        // The code the service sent to this number is read back from StandInService.
        enterCode(codeScreen, StandInService.smsCode("13800000009")!!)
        assertEquals(MainActivity::class.java.name, started(codeScreen).component!!.className)
        val patient = StandInService.state.patients.values.single { it.phone == "13800000009" }
        // Sign-in stores the service's token and patient id in SPUtils under token and patient_id.
        assertEquals(patient.token, SPUtils.getString(app, "token"))
        assertEquals(patient.id, SPUtils.getInt(app, "patient_id"))
    }

    @Test
    fun aBadNumberKeepsTheButtonOffAndAWrongCodeShowsTheServiceMessage() {
        service()
        val signIn = launch(SignInActivity::class.java)
        signIn.type(R.id.userPhone, "1380000")
        // Seven digits leave the button unchecked. Clicking it then sends no SMS and starts
        // nothing.
        assertFalse(signIn.findViewById<android.widget.CheckedTextView>(R.id.btn).isChecked)
        signIn.click(R.id.btn)
        settle()
        assertNull(shadowOf(signIn).peekNextStartedActivity())
        assertNull(StandInService.smsCode("1380000"))

        signIn.type(R.id.userPhone, "13800000009")
        signIn.click(R.id.btn)
        val codeScreen = next(signIn.also { started(it) })!!
        // Picks a code certain to differ from the one sent: 111111, unless that is the real code,
        // in which case 222222.
        enterCode(codeScreen, if (StandInService.smsCode("13800000009") == "111111") "222222" else "111111")
        await { ShadowToast.getTextOfLatestToast() }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        // After the wrong code, the code screen returns to SignInActivity.
        assertEquals(SignInActivity::class.java.name, started(codeScreen).component!!.className)
    }

    @Test
    fun theResendCountdownRunsAndThenSendsAgain() {
        service()
        val signIn = launch(SignInActivity::class.java)
        signIn.type(R.id.userPhone, "13800000009")
        signIn.click(R.id.btn)
        val codeScreen = next(signIn.also { started(it) })!!
        val time = codeScreen.findViewById<TextView>(R.id.time)
        settle(300)
        // settle lets the SMS request finish, and one second on the test clock makes the first
        // tick show 60秒.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        settle(100)
        assertEquals("60秒", time.text.toString())
        // Sixty more seconds run the countdown out, and the label becomes 重新发送.
        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        settle(100)
        assertEquals("重新发送", time.text.toString())
        // With the stored codes cleared, the await below ends only once the resend has produced a
        // new code.
        StandInService.state.smsCodes.clear()
        time.performClick()
        await { StandInService.smsCode("13800000009") }
        settle(300)
        // The restarted countdown shows 60秒 again after its first tick.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        settle(100)
        assertEquals("60秒", time.text.toString())
    }

    @Test
    fun weChatLoginOfANewUserBindsAPhoneAndSignsIn() {
        service()
        val signIn = launch(SignInActivity::class.java)
        // A new WeChat user has no account yet, so sign-in goes to the bind screen carrying the
        // union id.
        weChatAuth("c1")
        val bind = next(signIn.also { started(it) })!!
        assertEquals("wx-c1", bind.intent.getStringExtra("unionid"))
        bind.type(R.id.userPhone, "13800000010")
        bind.click(R.id.btn)
        val codeScreen = next(bind.also { started(it) })!!
        assertEquals("wx-c1", codeScreen.intent.getStringExtra("unionid"))
        enterCode(codeScreen, StandInService.smsCode("13800000010")!!)
        assertEquals(MainActivity::class.java.name, started(codeScreen).component!!.className)
        // The account created by the code step is linked to the WeChat union id.
        assertEquals("wx-c1", StandInService.state.patients.values.single { it.phone == "13800000010" }.unionid)
    }

    @Test
    fun weChatLoginFromTheCodeScreenAppliesAndSavesTheToken() {
        val patient = signIn("13800000011")
        // The patient already carries the union id wx-c2. Blanking the stored token means the
        // check below proves that a fresh token was saved.
        StandInService.state.patients.getValue(patient.id).unionid = "wx-c2"
        SPUtils.putBase(app, "token", "")
        val codeScreen = launch(MsgCodeActivity::class.java) { putExtra("phone", "13800000011") }
        // The reply reaches MsgCodeActivity while it is open, and it signs in and opens the main
        // screen.
        weChatAuth("c2")
        assertEquals(MainActivity::class.java.name, started(codeScreen).component!!.className)
        assertEquals(StandInService.state.patients.getValue(patient.id).token, SPUtils.getString(app, "token"))
    }
}
