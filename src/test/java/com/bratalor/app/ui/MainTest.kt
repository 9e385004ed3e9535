/*
 * Drives MainActivity's LazyViewPager with its four CheckedTextView tabs, and WebViewActivity's
 * BridgeWebView. The first test checks three things. The home fragment keeps its view after moving
 * three pages away and back. A tap on R.id.neirong and a Msg.MSG_CHANGE_PAGE event each move the
 * pager and leave exactly one tab checked. The app's JPush registration id reaches the service.
 * The second test feeds the bridge JSON the way the page's script does and checks which screen
 * each "url" key starts, and with which extra.
 */
package com.bratalor.app.ui

import android.widget.CheckedTextView
import cn.jpush.android.api.JPushInterface
import com.bratalor.service.Host.app
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.app.JobTesting.service
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.entry.request.JPushRegisterBody
import com.bratalor.app.ui.neirong.ArticleDetailActivity
import com.bratalor.app.ui.shouye.DoctorTeamActivity
import com.bratalor.app.ui.shouye.FirstPageFragment
import com.bratalor.app.ui.wode.IMActivity
import com.bratalor.service.StandInService
import com.itheima.view.BridgeWebView
import com.jallarix.common.widget.lazy.LazyViewPager
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen's tabs and the H5 page with its JS bridge. */
@RunWith(RobolectricTestRunner::class)
class MainTest {

    @Test
    fun tabsSwitchByTapAndByMessageAndThePushIdIsUploaded() {
        val patient = signIn()
        val main = launch(MainActivity::class.java)
        val pager = main.findViewById<LazyViewPager>(R.id.viewPager)
        // The tabs are listed in page order, as the checked states below line up index for index
        // with pager.currentItem.
        val tabs = listOf(R.id.id1, R.id.id2, R.id.id3, R.id.id5).map { main.findViewById<CheckedTextView>(it) }
        // a tab once made keeps its page (view and rows) when it is two pages away
        val home = { main.supportFragmentManager.fragments.filterIsInstance<FirstPageFragment>().single().view }
        val page = home()
        // Passing false skips smooth scrolling, so the page changes at once.
        pager.setCurrentItem(3, false)
        pager.setCurrentItem(0, false)
        // assertSame checks identity, so the same View object must come back, not a rebuilt one.
        assertSame(page, home())
        main.findViewById<android.view.View>(R.id.neirong).performClick()
        settle()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(false, true, false, false), tabs.map { it.isChecked })
        // The event's second field is the page index to select.
        EventBus.getDefault().post(Msg(Msg.MSG_CHANGE_PAGE, 3))
        settle()
        assertEquals(3, pager.currentItem)
        assertEquals(listOf(false, false, false, true), tabs.map { it.isChecked })
        val id = JPushInterface.getRegistrationID(app)
        // Matches the registration id the JPush library reports for the app, uploaded for this
        // patient.
        await { StandInService.state.devices.firstOrNull { it == JPushRegisterBody("android", id, "patient", patient.id.toString()) } }
    }

    /** Calls the page's bridge as the page's script does: callAndroid with one JSON string. */
    private fun BridgeWebView.callAndroid(json: String) {
        // Gets the object registered under "AndroidBridge". Its "call" method is found by
        // reflection with two String parameters and forced accessible, then given the name
        // "callAndroid" and a JSON array holding the one JSON string.
        val bridge = shadowOf(this).getJavascriptInterface("AndroidBridge")
        bridge.javaClass.getMethod("call", String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(bridge, "callAndroid", org.json.JSONArray(listOf(json)).toString())
        // Gives the bridge's work on the main looper time to start its activity.
        settle(100)
    }

    @Test
    fun theH5PageLoadsAndItsBridgeOpensTheDoctorTheChatOrTheArticle() {
        service()
        val page = launch(WebViewActivity::class.java) { putExtra("url", "http://127.0.0.1/h5/activity"); putExtra("title", "活动") }
        val web = page.findViewById<BridgeWebView>(R.id.bdWebView)
        // The shadow records the URL last loaded, so the "url" extra must reach the web view
        // unchanged.
        assertEquals("http://127.0.0.1/h5/activity", shadowOf(web).lastLoadedUrl)
        assertTrue(texts(page).contains("活动"))

        web.callAndroid("""{"url":"doctorDetail","id":3}""")
        shadowOf(page).nextStartedActivity.let {
            assertEquals(DoctorTeamActivity::class.java.name, it.component!!.className)
            assertEquals(3, it.getIntExtra("doctorId", 0))
        }
        web.callAndroid("""{"url":"im"}""")
        assertEquals(IMActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        web.callAndroid("""{"url":"articleDetail","id":5}""")
        shadowOf(page).nextStartedActivity.let {
            assertEquals(ArticleDetailActivity::class.java.name, it.component!!.className)
            assertEquals(5, it.getIntExtra("articleId", 0))
        }
        // Without a "url" key nothing is started, so the next started activity is null.
        web.callAndroid("""{"id":5}""")
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
