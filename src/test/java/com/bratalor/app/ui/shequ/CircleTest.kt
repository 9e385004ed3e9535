/*
 * Robolectric tests of circle membership and of a list screen whose request fails. The first test
 * makes the signed-in patient the only member of circle 1 in StandInService.state.members and
 * opens the circle from CircleListActivity. On the CircleDetailActivity it drives the join button
 * through a QuitCircleDialog, checking after each step the member set, the shown count, the
 * publish button's visibility and the list screen's contents. The second points ApiClient's host
 * setting at a closed local port, checks that the list stops refreshing, and restores the setting
 * afterwards.
 */
package com.bratalor.app.ui.shequ

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.next
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.service.StandInService
import com.jallarix.common.http.ApiClient
import com.jallarix.common.widget.SwipePageRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** My circles, a circle's page, join and quit, the publish screen for members. */
@RunWith(RobolectricTestRunner::class)
class CircleTest {
    @Test
    fun myCircleOpensItsPageAndQuitThenJoinChangeTheMembers() {
        val patient = signIn()
        // linkedSetOf leaves circle 1 with exactly one member, shown as 1名成员.
        StandInService.state.members[1] = linkedSetOf(patient.id)
        val list = launch(CircleListActivity::class.java)
        await { texts(list).takeIf { "备孕交流" in it && "已加入" in it } }
        list.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView.getChildAt(0).performClick()
        // next(list) is the activity the click started; the cast fails if it is not a
        // CircleDetailActivity.
        val page = next(list) as CircleDetailActivity
        await { texts(page).takeIf { "备孕交流" in it && "1名成员" in it && "备孕第三个月打卡" in it && "已加入" in it } }
        assertTrue("取卵后注意什么" !in texts(page))

        // A member can publish here.
        page.findViewById<TextView>(R.id.issue).performClick()
        val issue = shadowOf(page).nextStartedActivity
        assertEquals(IssueActivity::class.java.name, issue.component!!.className)
        assertEquals(1, issue.getIntExtra("circleId", 0))

        // Quit: cancelling the dialog keeps the membership, ok ends it.
        page.findViewById<TextView>(R.id.circleHeadJoin).performClick()
        settle(100)
        // A local function, so each call finds whichever dialog the latest click showed.
        fun dialog() = (page as FragmentActivity).supportFragmentManager.findFragmentByTag("QuitCircleDialog") as QuitCircleDialog
        dialog().view!!.findViewById<View>(R.id.cancel).performClick()
        // Cancel must leave members[1] unchanged.
        settle()
        assertTrue(patient.id in StandInService.state.members[1]!!)
        page.findViewById<TextView>(R.id.circleHeadJoin).performClick()
        settle(100)
        dialog().view!!.findViewById<View>(R.id.ok).performClick()
        // After ok the button reads 加入 and the count falls to 0名成员.
        await { texts(page).takeIf { "加入" in it && "0名成员" in it } }
        assertTrue(patient.id !in StandInService.state.members[1]!!)
        // INVISIBLE rather than GONE is what the check demands once the patient has left.
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.issue).visibility)
        // The list of my circles heard of it (Msg 3) and no longer holds the circle.
        await { texts(list).takeIf { "备孕交流" !in it } }

        // Join again.
        page.findViewById<TextView>(R.id.circleHeadJoin).performClick()
        // Joining again restores both the label and the count of 1.
        await { texts(page).takeIf { "已加入" in it && "1名成员" in it } }
        assertTrue(patient.id in StandInService.state.members[1]!!)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.issue).visibility)
    }

    @Test
    fun aFailedListRequestEndsTheRefresh() {
        signIn()
        // Offline: nothing answers on that port.
        val host = System.setProperty(ApiClient.HOST_SETTING, "http://127.0.0.1:1/")
        try {
            val list = launch(CircleListActivity::class.java).findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
            // The wait ends only when refreshing is false, so a failed request must still end the
            // refresh.
            await { list.takeIf { !it.refreshing } }
        } finally {
            System.setProperty(ApiClient.HOST_SETTING, host)
        }
    }
}
