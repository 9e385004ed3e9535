/*
 * Checks the mine tab of MainActivity for a signed-in patient. The header must show the patient's
 * name, the sign-in streak and the points, and each menu row must start its own screen. Each tap
 * is checked through shadowOf(main).nextStartedActivity. That call removes the started intent from
 * Robolectric's queue, so every assertion sees only the start its own tap caused.
 */
package com.bratalor.app.ui.wode

import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.ui.MainActivity
import com.bratalor.app.ui.shouye.signin.IntegralMarketActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The mine tab of the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MyFragmentTest {
    @Test
    fun headerShowsThePatientAndEachRowOpensItsScreen() {
        val patient = signIn()
        val main = launch(MainActivity::class.java)
        main.findViewById<android.view.View>(R.id.wode).performClick()
        settle()
        val shown = texts(main)
        assertTrue(shown.toString(), shown.contains(patient.name))
        // The streak is inlined into a fixed sentence, so a patient with sign_date 5 must show
        // exactly 您已连续签到5天.
        assertTrue(shown.contains("您已连续签到${patient.sign_date}天"))
        assertTrue(shown.contains(patient.intergral.toString()))
        val rows = listOf(
            "我的咨询" to MyConsultActivity::class.java, "我的档案" to MyDocumentActivity::class.java,
            "我的收藏" to MyFavoriteActivity::class.java, "我的发布" to MyIssueActivity::class.java,
            "付费内容" to MyPaidContentActivity::class.java, "我的兑换" to MyOrderActivity::class.java,
            "客服" to IMActivity::class.java, "设置" to SettingActivity::class.java
        )
        // The rows are tapped in list order on the same activity, and each tap is matched to its
        // screen before the next tap. The label doubles as the failure message.
        for ((label, screen) in rows) {
            tap(main, label)
            assertEquals(label, screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // The points item is reached by id rather than by label, and it must open the points
        // market.
        main.findViewById<android.view.View>(R.id.yunBiItem).performClick()
        assertEquals(IntegralMarketActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
