/*
 * Checks SettingActivity against the service. Editing name, address, sex and birth date and then
 * saving must write the patient record, and a fresh launch must show the saved values again.
 * Clearing the cache must delete files in cacheDir. Logging out must return to SignInActivity with
 * the signed-in patient, the saved token and the patient id gone.
 */
package com.bratalor.app.ui.wode

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bratalor.service.Host.app
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.app.JobTesting.signIn
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.ui.signin.SignInActivity
import com.bratalor.service.StandInService
import com.jallarix.common.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

/** Profile, cache, log out. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @Test
    fun profileIsSavedOnTheServiceAndShownAgain() {
        val id = signIn().id
        val screen = launch(SettingActivity::class.java)
        screen.findViewById<EditText>(R.id.userName).setText("李华")
        screen.findViewById<EditText>(R.id.userAddress).setText("北京市朝阳区")
        // item2 is expected to save as sex 2.
        screen.findViewById<android.widget.RadioButton>(R.id.item2).performClick()
        screen.findViewById<TextView>(R.id.userAge).performClick()
        // The birth date picker opens as a popup window. Clicking its first child, a Button, is
        // expected to set the date to today, which the assertions below compare against.
        val picker = shadowOf(app).latestPopupWindow.contentView as android.view.ViewGroup
        (picker.getChildAt(0) as Button).performClick()
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        tap(screen, "保存")
        // Saving is asynchronous. takeIf gives null until the screen starts finishing, and
        // finishing is the sign that the save returned.
        await { screen.isFinishing.takeIf { it } }
        val p = StandInService.state.patients[id]!!
        assertEquals(listOf("李华", "北京市朝阳区", today, 2), listOf(p.name, p.address, p.birth, p.sex))
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The relaunch is checked only after the signed-in patient carries the new name, so the
        // second screen opens after that update.
        await { LoginManager.patient?.takeIf { it.name == "李华" } }
        val again = launch(SettingActivity::class.java)
        assertEquals("李华", again.findViewById<EditText>(R.id.userName).text.toString())
        assertEquals(today, again.findViewById<TextView>(R.id.userAge).text.toString())
        assertTrue(again.findViewById<android.widget.RadioButton>(R.id.item2).isChecked)
    }

    @Test
    fun clearCacheAndLogOutBackToSignInWithTheSavedLoginGone() {
        signIn()
        val screen = launch(SettingActivity::class.java)
        // Any file in cacheDir serves as cache that clearing must remove.
        val cached = java.io.File(app.cacheDir, "x").apply { writeText("x") }
        tap(screen, "清除缓存")
        assertTrue(!cached.exists())
        tap(screen, "退出登录")
        assertEquals(SignInActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertNull(LoginManager.patient)
        assertNull(SPUtils.getString(app, "token"))
        // After logout the token must read as null and patient_id as -1.
        assertEquals(-1, SPUtils.getInt(app, "patient_id"))
    }
}
