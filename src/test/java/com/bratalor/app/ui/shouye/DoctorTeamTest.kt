/*
 * Checks the doctor page of DoctorTeamActivity. One paged list holds a head row, two intro rows, a
 * review header, the reviews and a footer, and the review pages load as the footer scrolls into
 * view. The first test adds reviews to doctor 1 and then walks the page: reviews, intro expansion,
 * team list, the visiting schedule in VisitingInfoActivity, and the share sheet's WeChat and
 * report options. The second test opens doctor 3, who has no team. The helper scrollToEnd drives
 * paging, and share opens the toolbar sheet and taps one option.
 */
package com.bratalor.app.ui.shouye

import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.app.JobTesting.row
import com.bratalor.service.Host.next
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.ui.shequ.InformSelectionActivity
import com.bratalor.service.Evaluation
import com.bratalor.service.StandInService
import com.jallarix.common.widget.PageRecyclerView
import com.jallarix.common.widget.SwipePageRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The doctor page, its team, reviews, intro, schedule, share and report. */
@RunWith(RobolectricTestRunner::class)
class DoctorTeamTest {


    @Test
    fun doctorPageShowsDetailTeamReviewsScheduleAndShares() {
        signIn()
        // 12 reviews of doctor 1: two pages of 10
        val state = StandInService.state
        // Ten more reviews of doctor 1, each with a fresh id from state.id(). Together with the
        // seeded ones they make the 12 that the header counts.
        repeat(10) { state.evaluations.add(Evaluation(state.id(), 1, 0, 0, "患者$it", "", 5, "评价$it", "1", "2024-01-01")) }
        val doctor = launch(DoctorTeamActivity::class.java) { putExtra("doctorId", 1) }
        val list = doctor.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
        // head, two intro rows, review header, reviews, the "暂无评价" row
        await { doctor.doctorDetailEntry }
        // the small screen scrolled to its end shows the footer, which asks for the first page
        await { scrollToEnd(list); list.adapter.itemCount.takeIf { it >= 5 + 10 } }
        assertTrue(texts(row(list.recyclerView, 0)).containsAll(listOf("王丽", "主任医师")))
        // Row 3 is the review header and shows the total, not the number loaded.
        assertEquals("患者评价（12）", texts(row(list.recyclerView, 3)).single())
        // The second page brings the rest, so the count reaches 5 + 12 = 17.
        await { scrollToEnd(list); list.adapter.itemCount.takeIf { it == 5 + 12 } }

        val intro = row(list.recyclerView, 1)
        intro.findViewById<View>(R.id.introMore).performClick()
        // Row 1 is fetched again after the click, because the tap may rebind the row to another
        // view.
        val expanded = row(list.recyclerView, 1)
        assertEquals(View.GONE, expanded.findViewById<View>(R.id.introMore).visibility)
        // An expanded intro has a maxLines of 9999 and hides its "more" control.
        assertEquals(9999, expanded.findViewById<TextView>(R.id.introContent).maxLines)

        val team = doctor.findViewById<PageRecyclerView>(R.id.headImageListView)
        row(list.recyclerView, 0).findViewById<View>(R.id.docGroup).performClick()
        // The team list is hidden until the head row's team button is tapped.
        assertEquals(View.VISIBLE, team.visibility)
        row(team, 0).performClick()
        val member = shadowOf(doctor).nextStartedActivity
        assertEquals(DoctorTeamActivity::class.java.name, member.component!!.className)
        // The first team member here is doctor 2, and the page opens that doctor's own team page.
        assertEquals(2, member.getIntExtra("doctorId", 0))

        row(list.recyclerView, 0).findViewById<View>(R.id.visitInfo).performClick()
        val visits = next(doctor) as VisitingInfoActivity
        val grid = visits.findViewById<PageRecyclerView>(R.id.visitingInfo)
        // the hospital, the 8-column grid of days, 上午 and 下午, the footer
        await { grid.adapter?.itemCount?.takeIf { it == 1 + 24 + 1 } }
        // Lets the grid cells bind their texts before they are read.
        settle(100)
        assertTrue(texts(visits).containsAll(listOf("出诊医院：北京协和生殖中心", "上午", "下午", "出诊说明：专家门诊")))

        share(doctor, R.id.shareToWX)
        // The WeChat option is checked only through a log entry whose tag starts with "MicroMsg",
        // so await waits for it.
        await { ShadowLog.getLogs().firstOrNull { it.tag.startsWith("MicroMsg") } }
        share(doctor, R.id.inform)
        val inform = shadowOf(doctor).nextStartedActivity
        assertEquals(InformSelectionActivity::class.java.name, inform.component!!.className)
        // A report from the doctor page passes type 5, with the doctor's id as accusationId.
        assertEquals(5, inform.getIntExtra("type", 0))
        assertEquals(1, inform.getIntExtra("accusationId", 0))
    }

    @Test
    fun aDoctorWithNoTeamSaysSo() {
        signIn()
        val doctor = launch(DoctorTeamActivity::class.java) { putExtra("doctorId", 3) }
        val list = doctor.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
        await { doctor.doctorDetailEntry }
        // Lets the detail rows bind before row 0 is read.
        settle()
        row(list.recyclerView, 0).findViewById<View>(R.id.docGroup).performClick()
        assertEquals("该医生暂无团队", ShadowToast.getTextOfLatestToast())
        // With no team, tapping the team button only shows a toast and the list stays hidden.
        assertEquals(View.GONE, doctor.findViewById<View>(R.id.headImageListView).visibility)
    }

    private fun scrollToEnd(list: SwipePageRecyclerView) {
        // Settling first makes sure itemCount includes the rows that just loaded, so the scroll
        // reaches the footer.
        settle(100)
        list.recyclerView.scrollToPosition(list.recyclerView.adapter!!.itemCount - 1)
    }

    /** Opens the toolbar's share sheet and taps [option]. */
    private fun share(doctor: DoctorTeamActivity, option: Int) {
        // The toolbar subtitle opens a ShareDialog. Each option is then found inside the dialog's
        // view.
        doctor.findViewById<View>(R.id.toolbarSubtitle).performClick()
        settle(100)
        val sheet = doctor.supportFragmentManager.findFragmentByTag("ShareDialog") as DialogFragment
        sheet.view!!.findViewById<View>(option).performClick()
        settle(100)
    }
}
