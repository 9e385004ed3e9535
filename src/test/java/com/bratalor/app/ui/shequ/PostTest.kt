/*
 * Drives the post detail screen for article 1 and checks each tap against the records in
 * StandInService.state: likes in postZans and posts, comments in postComments. open() blocks until
 * the post and its comments have loaded, so every test starts from a filled page. Each action is
 * followed by await on a toast or a state change, because the requests finish after the click
 * returns. The menu and thread dialogs are fragments looked up by tag, and a settle(100) before
 * each lookup gives them time to attach.
 */
package com.bratalor.app.ui.shequ

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.ui.neirong.CommentDetailDialog
import com.bratalor.service.StandInService
import com.jallarix.common.widget.SwipePageRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Reading a post, liking it, commenting, replying, the comment thread. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")  // a tall screen shows whole lists
class PostTest {
    /**
     * Returns only once await sees both the post title and the comment text "一起加油！". Callers can
     * then find comment rows and their buttons without racing the load.
     */
    private fun open(): CircleArticleDetailActivity {
        val post = launch(CircleArticleDetailActivity::class.java) { putExtra("articleId", 1) }
        await { texts(post).takeIf { "备孕第三个月打卡" in it && "一起加油！" in it } }
        return post
    }

    @Test
    fun postShowsItsBlocksAndCommentsAndLikeToggles() {
        val patient = signIn()
        val post = open()
        // The author, a text block, a commenter, an inline reply and the "查看全部回复" link must all
        // show together on the loaded page.
        assertTrue(texts(post).containsAll(listOf("小雨", "坚持吃叶酸，每天散步。", "阿青", "小雨：谢谢～", "查看全部回复")))
        // The second block is the image.
        assertEquals(View.VISIBLE, post.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView.getChildAt(2).findViewById<View>(R.id.issueImage).visibility)

        // The same view both likes and unlikes, so the two clicks below toggle one state.
        val like = post.findViewById<View>(R.id.dianZan)
        like.performClick()
        // Wait for the stored pair and for the toast separately. The toast alone does not prove
        // that the record was written.
        await { StandInService.state.postZans.takeIf { (1 to patient.id) in it } }
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "点赞成功" } }
        // One like must raise the stored count to 3.
        assertEquals(3, StandInService.state.posts.first { it.id == 1 }.zan_nums)
        like.performClick()
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "点赞取消" } }
        assertTrue((1 to patient.id) !in StandInService.state.postZans)
    }

    @Test
    fun emptyCommentIsRefusedAndACommentAndAReplyLand() {
        val patient = signIn()
        val post = open()
        val comments = StandInService.state.postComments
        val before = comments.size
        val input = post.findViewById<EditText>(R.id.inputText)
        // Whitespace-only text counts as empty.
        input.setText("   ")
        post.findViewById<View>(R.id.addPosts).performClick()
        // Read right after the click with no await, so the refusal toast must appear
        // synchronously, before any request.
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast())
        // Lets any queued work run, so a comment that was wrongly sent would show up in the size
        // check below.
        settle()
        assertEquals(before, comments.size)

        input.setText("我也在备孕")
        post.findViewById<View>(R.id.addPosts).performClick()
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "评论成功,待审核" } }
        // A top-level comment is stored with p_id 0 and type 1 under the signed-in patient.
        comments.last().let { assertEquals(listOf("我也在备孕", 0, 1, patient.id), listOf(it.content, it.p_id, it.type, it.patient_id)) }

        // Reply to 阿青's comment through its menu.
        post.findViewById<View>(R.id.commentMore).performClick()
        // Gives the InformDialog time to attach before it is looked up by tag.
        settle(100)
        val menu = (post as FragmentActivity).supportFragmentManager.findFragmentByTag("InformDialog") as InformDialog
        menu.view!!.findViewById<View>(R.id.reply).performClick()
        // Choosing reply switches the input into reply mode, and the hint names the comment's
        // author.
        assertEquals("回复：阿青", input.hint.toString())
        input.setText("一起努力")
        post.findViewById<View>(R.id.addPosts).performClick()
        await { comments.takeIf { it.last().content == "一起努力" } }
        // A reply points at its parent through p_id 1 and carries type 2, unlike the top-level
        // comment above.
        comments.last().let { assertEquals(listOf(1, 2), listOf(it.p_id, it.type)) }
    }

    @Test
    fun allRepliesOpenTheCommentThread() {
        signIn()
        val post = open()
        // The reply count link opens the whole thread in a dialog.
        post.findViewById<TextView>(R.id.subCommentNum).performClick()
        settle(100)
        val thread = (post as FragmentActivity).supportFragmentManager.findFragmentByTag("CommentDetailDialog") as CommentDetailDialog
        // Matches "谢谢～" as a substring, because the thread row may show it with the replier's name
        // in front.
        await { thread.view?.let { v -> texts(v).takeIf { "一起加油！" in it && it.any { t -> "谢谢～" in t } } } }
    }

    @Test
    fun onesOwnReplyInTheThreadIsNotReported() {
        val patient = signIn()
        // Adds comment 600, owned by this patient with the text "一起", before the page opens, so
        // the thread loads it as a reply.
        StandInService.state.postComments += com.bratalor.service.Comment(600, 0, 1, 1, 0, null, patient.id, "我", null, null, "一起", 2, "2024-03-08 10:00:00")
        val post = open()
        post.findViewById<TextView>(R.id.subCommentNum).performClick()
        settle(100)
        val thread = (post as FragmentActivity).supportFragmentManager.findFragmentByTag("CommentDetailDialog") as CommentDetailDialog
        val rows = thread.view!!.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView
        // the comment, a divider, 小雨's reply, then this patient's
        await { rows.findViewHolderForAdapterPosition(3) }.itemView.findViewById<View>(R.id.commentMore).performClick()
        settle(100)
        (post.supportFragmentManager.findFragmentByTag("InformDialog") as InformDialog).view!!.findViewById<View>(R.id.inform).performClick()
        // Reporting is refused when the comment's author is the signed-in patient.
        assertEquals("不能举报自己", ShadowToast.getTextOfLatestToast())
    }
}
