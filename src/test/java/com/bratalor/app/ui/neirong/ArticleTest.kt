/*
 * Opens ArticleDetailActivity for an article id after signIn and waits until its articleDetail is
 * loaded. It then works through the list rows by adapter position, the bottom-bar buttons and the
 * dialog fragments, checking the outcome in StandInService's state. Rows are found by scrolling
 * and awaiting their holder, comments load once the list is scrolled to its end, and dialogs are
 * looked up by tag after the looper settles. Article 1 is read freely; article 2 is paid and not
 * bought.
 */
package com.bratalor.app.ui.neirong

import android.app.Activity
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.ui.shequ.InformSelectionActivity
import com.bratalor.service.StandInService
import com.jallarix.common.widget.SwipePageRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowToast

/** Reading an article. */
@RunWith(RobolectricTestRunner::class)
class ArticleTest {
    /**
     * Records the what of each Msg posted on the default EventBus while registered. It must be
     * unregistered afterwards or it stays subscribed.
     */
    class Posted {
        val what = mutableListOf<Int>()
        @Subscribe fun on(msg: Msg) { what += msg.what }
    }

    /**
     * Set by open from the signed-in patient, and used to pick this patient's records on the
     * service.
     */
    private var patientId = 0

    private fun open(id: Int): ArticleDetailActivity {
        patientId = signIn().id
        val a = launch(ArticleDetailActivity::class.java) { putExtra("articleId", id) }
        await { a.articleDetail }
        return a
    }

    /** The list row at [position], scrolled into view. */
    private fun row(a: Activity, position: Int): View {
        val list = a.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView
        list.scrollToPosition(position)
        // A holder exists only after layout, so it is awaited instead of read at once.
        return await { list.findViewHolderForAdapterPosition(position)?.itemView }
    }

    /** Scrolls to the end of the page, where the comments load. */
    private fun comments(a: ArticleDetailActivity, some: Boolean = true) {
        val list = a.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView
        // Scrolls to the last position on each poll, because the list grows as parts arrive. With
        // some = false, the list is scrolled once and settled, for a page where no comments are
        // expected.
        if (some) await { list.scrollToPosition(list.adapter!!.itemCount - 1); a.listArticleComment.takeIf { it.isNotEmpty() } }
        else { list.scrollToPosition(list.adapter!!.itemCount - 1); settle() }
    }

    private fun dialog(a: ArticleDetailActivity, tag: String): View {
        settle(200)
        // The 200 ms lets the dialog's fragment transaction commit and its view be created. view!!
        // throws if the dialog never appeared.
        return (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).view!!
    }

    @Test
    fun theBodyRendersAndLikeAndCollectToggleOnTheService() {
        val a = open(1)
        // Row 1 holds the article body, awaited until its text is filled.
        assertTrue(await { row(a, 1).findViewById<TextView>(R.id.articleContent).text.takeIf { it.isNotEmpty() } }.contains("孕前三个月做一次全面检查"))
        val posted = Posted().also { EventBus.getDefault().register(it) }
        a.findViewById<View>(R.id.dianZan).performClick()
        await { a.findViewById<View>(R.id.dianZan).isSelected.takeIf { it } }
        // Likes are kept on the service as (article id, patient id) pairs.
        assertTrue((1 to patientId) in StandInService.state.zans)
        // A like posts exactly one Msg, with what 12.
        assertEquals(listOf(12), posted.what)
        a.findViewById<View>(R.id.dianZan).performClick()
        await { (!a.findViewById<View>(R.id.dianZan).isSelected).takeIf { it } }
        assertFalse((1 to patientId) in StandInService.state.zans)
        a.findViewById<View>(R.id.collect).performClick()
        await { a.findViewById<View>(R.id.collect).isSelected.takeIf { it } }
        assertTrue((1 to patientId) in StandInService.state.collects)
        EventBus.getDefault().unregister(posted)
    }

    @Test
    fun anEmptyCommentIsRefusedACommentAndAReplyLandAndACommentIsReportedAsType1() {
        val a = open(1)
        comments(a)
        a.findViewById<View>(R.id.addPosts).performClick()
        // An empty comment is refused with a toast before any request.
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.inputText).setText("写得好")
        a.findViewById<View>(R.id.addPosts).performClick()
        await { ShadowToast.getTextOfLatestToast().takeIf { it == "评论成功,待审核" } }
        // A comment on the article itself is stored with p_id 0.
        assertTrue(StandInService.state.articleComments.any { it.content == "写得好" && it.patient_id == patientId && it.p_id == 0 })
        // the newest comment (id 3) shows first, below the recommendation (article 2)
        val comment = a.listArticleComment[0]
        // commentMore opens InformDialog. Its reply button turns the input into a reply, with the
        // commenter's name in the hint.
        row(a, 6).findViewById<View>(R.id.commentMore).performClick()
        dialog(a, "InformDialog").findViewById<View>(R.id.reply).performClick()
        assertEquals("回复：" + comment.patient_name, a.findViewById<EditText>(R.id.inputText).hint)
        a.findViewById<EditText>(R.id.inputText).setText("要空腹")
        a.findViewById<View>(R.id.addPosts).performClick()
        // The reply is stored with p_id equal to the id of the comment it answers.
        await { StandInService.state.articleComments.firstOrNull { it.content == "要空腹" } }.let { assertEquals(comment.id, it.p_id) }
        row(a, 6).findViewById<View>(R.id.commentMore).performClick()
        dialog(a, "InformDialog").findViewById<View>(R.id.inform).performClick()
        val report = shadowOf(a).nextStartedActivity
        assertEquals(InformSelectionActivity::class.java.name, report.component!!.className)
        // Reporting a comment starts InformSelectionActivity with type 1 and the comment id.
        assertEquals(1, report.getIntExtra("type", 0))
        assertEquals(comment.id, report.getIntExtra("accusationId", 0))
    }

    @Test
    fun recommendationsOpenTheirPagePointsAreAskedOnceAndTheArticleIsReportedAsType2() {
        val a = open(1)
        await { a.listVideoRecommend.takeIf { it.isNotEmpty() } }
        // Row 4 is a recommendation, and tapping it opens article 2.
        row(a, 4).performClick()
        shadowOf(a).nextStartedActivity.let {
            assertEquals(ArticleDetailActivity::class.java.name, it.component!!.className)
            assertEquals(2, it.getIntExtra("articleId", 0))
        }
        // reading on: the list is rebound after the recommendations have settled
        settle(2300)
        comments(a)
        row(a, 3)
        // Points for task 4 must be recorded exactly once for this patient, even though the list
        // is rebound and scrolled again.
        await { StandInService.state.pointRecords.filter { it.patient_id == patientId && it.task_id == 4 }.takeIf { it.size == 1 } }
        // The toolbar subtitle opens ShareDialog. Its inform button reports the article as type 2
        // with id 1.
        a.findViewById<View>(R.id.toolbarSubtitle).performClick()
        dialog(a, "ShareDialog").findViewById<View>(R.id.inform).performClick()
        val report = shadowOf(a).nextStartedActivity
        assertEquals(InformSelectionActivity::class.java.name, report.component!!.className)
        assertEquals(2, report.getIntExtra("type", 0))
        assertEquals(1, report.getIntExtra("accusationId", 0))
    }

    @Test
    fun aPaidUnboughtArticleShowsItsPriceGuideAndRefusesLikeAndPoints() {
        val a = open(2)
        val guide = row(a, 2)
        // Row 2 of the unbought article is the price guide.
        assertEquals("¥ 9.90", guide.findViewById<TextView>(R.id.articlePrice).text.toString())
        a.findViewById<View>(R.id.dianZan).performClick()
        assertEquals("您未购买此文章", ShadowToast.getTextOfLatestToast())
        // The refused like leaves the button unselected.
        assertFalse(a.findViewById<View>(R.id.dianZan).isSelected)
        guide.performClick()
        shadowOf(a).nextStartedActivity.let {
            assertEquals(ConfirmArticleOrderActivity::class.java.name, it.component!!.className)
            assertEquals(2, it.getIntExtra("articleId", 0))
        }
        // Scrolls through the same steps as the readable article, then checks that no task 4
        // points were recorded.
        settle(2300)
        comments(a, some = false)
        row(a, 3)
        settle()
        assertTrue(StandInService.state.pointRecords.none { it.patient_id == patientId && it.task_id == 4 })
    }

    @Test
    fun typedTextStaysWhenTheKeyboardHides() {
        val a = open(1)
        val input = a.findViewById<EditText>(R.id.inputText)
        input.setText("写了一半")
        // a keyboard over half the window, then closed: the visible frame shrinks and grows back
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        val decor = a.window.decorView
        val height = decor.height
        display.setHeight(height / 2)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        display.setHeight(height)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals("写了一半", input.text.toString())
    }
}
