/*
 * Robolectric test of reporting, from a comment's menu on CircleArticleDetailActivity to
 * InformSelectionActivity and the reports stored in StandInService.state.accusations. views
 * flattens a view tree depth-first, and row finds the first TextView in it with a given text, so
 * reasons are picked by label, not by position. The test submits with no reason, then with a
 * listed reason, then with the last reason and free text. It checks the toasts and each stored
 * AccusationBody.
 */
package com.bratalor.app.ui.shequ

import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.next
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.entry.request.AccusationBody
import com.bratalor.service.StandInService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Reporting content, here a post comment reached through its menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")  // a tall screen shows whole lists
class InformTest {
    /**
     * Parent first, then each child's subtree in order; a view that is not a ViewGroup contributes
     * only itself.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * first throws if no TextView reads exactly this text.
     */
    private fun row(screen: View, text: String) = views(screen).first { it is TextView && it.text == text }

    @Test
    fun aCommentIsReportedWithAReasonOrTheFreeText() {
        val patient = signIn()
        val post = launch(CircleArticleDetailActivity::class.java) { putExtra("articleId", 1) }
        await { texts(post).takeIf { "一起加油！" in it } }
        post.findViewById<View>(R.id.commentMore).performClick()
        // The pause lets the InformDialog be added before it is looked up by tag.
        settle(100)
        ((post as FragmentActivity).supportFragmentManager.findFragmentByTag("InformDialog") as InformDialog)
            .view!!.findViewById<View>(R.id.inform).performClick()
        val inform = next(post) as InformSelectionActivity
        val screen = inform.window.decorView
        val submit = inform.findViewById<View>(R.id.submitInform)
        // The same list is read after each submit; it grows as the service stores reports.
        val stored = StandInService.state.accusations

        submit.performClick()
        assertEquals("请选者举报原因", ShadowToast.getTextOfLatestToast())
        row(screen, "辱骂或不友善").performClick()
        submit.performClick()
        // the service stores the report before its answer reaches the screen
        await { ShadowToast.getTextOfLatestToast().takeIf { it == "举报成功" } }
        // The body holds accusationId 1, the chosen reason, the reporter and type 3, in that
        // order.
        assertEquals(AccusationBody(1, "辱骂或不友善", patient.id, 3), stored[0])
        assertTrue(inform.isFinishing)

        // The last reason wants the free text.
        val other = launch(InformSelectionActivity::class.java) { putExtra("type", 5); putExtra("accusationId", 7) }
        row(other.window.decorView, "其他原因").performClick()
        settle()
        other.findViewById<View>(R.id.submitInform).performClick()
        assertEquals("请填写举报原因", ShadowToast.getTextOfLatestToast())
        other.findViewById<EditText>(R.id.otherReason).setText("冒充医生")
        other.findViewById<View>(R.id.submitInform).performClick()
        // Waiting for size 2 makes sure the second report is stored before stored[1] is read.
        await { stored.takeIf { it.size == 2 } }
        assertEquals(AccusationBody(7, "冒充医生", patient.id, 5), stored[1])
    }
}
