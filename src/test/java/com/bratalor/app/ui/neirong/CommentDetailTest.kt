/*
 * Robolectric tests of the comment thread dialog opened from an article screen. openThread
 * launches ArticleDetailActivity for article 1 and scrolls to the end until two comments are
 * loaded. It then taps the sub-comment counter at adapter position 7 and returns the activity with
 * the dialog found under the tag CommentDetailDialog. Each test first signs in and adds rows to
 * StandInService.state.articleComments, so the thread loads them. The tests then act inside the
 * dialog and read back toasts, stored comments or the intent started by the report menu.
 */
package com.bratalor.app.ui.neirong

import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.app.R
import com.bratalor.app.ui.shequ.InformSelectionActivity
import com.bratalor.service.Comment
import com.bratalor.service.StandInService
import com.jallarix.common.widget.SwipePageRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The thread of an article comment. */
@RunWith(RobolectricTestRunner::class)
class CommentDetailTest {
    /** Article 1 read to its last comment, and the thread of comment 1 opened from it. */
    private fun openThread(): Pair<ArticleDetailActivity, DialogFragment> {
        val a = launch(ArticleDetailActivity::class.java) { putExtra("articleId", 1) }
        val page = a.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView
        // Each poll scrolls to the last item again, which asks the list for its next page. The
        // block yields non-null only when listArticleComment holds exactly two comments, so the
        // wait lasts until that page has arrived.
        await { page.scrollToPosition(page.adapter!!.itemCount - 1); a.listArticleComment.takeIf { it.size == 2 } }
        // comment 1 shows second, under comment 3, the recommendation and the headings
        page.scrollToPosition(7)
        // findViewHolderForAdapterPosition stays null until the scrolled-to row is laid out, so
        // the wait keeps the click from landing before the row exists.
        await { page.findViewHolderForAdapterPosition(7)?.itemView?.findViewById<TextView>(R.id.subCommentNum) }.performClick()
        // The pause lets the dialog be added before the fragment manager is searched by tag; the
        // plain as-cast throws if no fragment has that tag.
        settle(200)
        return a to (a.supportFragmentManager.findFragmentByTag("CommentDetailDialog") as DialogFragment)
    }

    @Test
    fun theThreadPagesItsRepliesTakesAReplyAndReportsTheCommentAsAnArticleComment() {
        // Kept to check which patient the posted reply is stored under.
        val patientId = signIn().id
        // comment 1 of article 1 has one reply in the seed; eleven more make two pages
        repeat(11) { StandInService.state.articleComments += Comment(500 + it, 1, 0, 1, 0, null, 0, "阿青", null, null, "回复$it", 1, "2024-03-07 10:00:00") }
        val (a, dialog) = openThread()
        val thread = dialog.view!!.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
        // the comment, a divider and the first page of ten replies, then the rest as the list is read on
        await { thread.adapter.itemCount.takeIf { it == 12 } }
        thread.recyclerView.scrollToPosition(12)
        // Reading to position 12 loads page two, whose two replies take the count from 12 to 14.
        await { thread.adapter.itemCount.takeIf { it == 14 } }

        // With the input still empty, the button must only toast; it posts once text is set.
        dialog.view!!.findViewById<View>(R.id.addPosts).performClick()
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast())
        dialog.view!!.findViewById<EditText>(R.id.inputText).setText("同问")
        dialog.view!!.findViewById<View>(R.id.addPosts).performClick()
        // The stored reply is matched by its text. Its p_id must be 1, the thread's comment, and
        // its patient_id the signed-in patient.
        await { StandInService.state.articleComments.firstOrNull { it.content == "同问" } }.let {
            assertEquals(1, it.p_id)
            assertEquals(patientId, it.patient_id)
        }

        // Position 0 is the thread's own comment, whose more button opens the InformDialog.
        thread.recyclerView.scrollToPosition(0)
        await { thread.recyclerView.findViewHolderForAdapterPosition(0) }.itemView.findViewById<View>(R.id.commentMore).performClick()
        settle(200)
        (a.supportFragmentManager.findFragmentByTag("InformDialog") as DialogFragment).view!!.findViewById<View>(R.id.inform).performClick()
        // type 1 with accusationId 1 reports comment 1 as an article comment.
        shadowOf(a).nextStartedActivity.let {
            assertEquals(InformSelectionActivity::class.java.name, it.component!!.className)
            assertEquals(1, it.getIntExtra("type", 0))
            assertEquals(1, it.getIntExtra("accusationId", 0))
        }
    }

    @Test
    fun onesOwnReplyUnderAnothersCommentIsNotReported() {
        val patientId = signIn().id
        // Comment 600 carries the signed-in patient's id, so it is this patient's own reply in
        // comment 1's thread.
        StandInService.state.articleComments += Comment(600, 1, 0, 1, 0, null, patientId, "我", null, null, "我也想问", 1, "2024-03-08 10:00:00")
        val (a, dialog) = openThread()
        val thread = dialog.view!!.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView
        // the comment, a divider, the seed's reply, then this patient's
        await { thread.findViewHolderForAdapterPosition(3) }.itemView.findViewById<View>(R.id.commentMore).performClick()
        settle(200)
        (a.supportFragmentManager.findFragmentByTag("InformDialog") as DialogFragment).view!!.findViewById<View>(R.id.inform).performClick()
        // The report is refused with this toast instead of opening the report screen.
        assertEquals("不能举报自己", ShadowToast.getTextOfLatestToast())
    }
}
