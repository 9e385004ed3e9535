/*
 * Exercises the list screens under ui.wode against the shared service state. Favourites and paid
 * content open an article or video detail, failed loads still end the refresh, the posts list acts
 * on review status and deletes rows, and order details show courier rows only once shipped. Each
 * test seeds StandInService.state before launching, because the screens load their rows after
 * launch. Text is therefore awaited before it is tapped or asserted.
 */
package com.bratalor.app.ui.wode

import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.next
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.ui.neirong.ArticleDetailActivity
import com.bratalor.app.ui.neirong.VideoDetailActivity
import com.bratalor.app.ui.shequ.CircleArticleDetailActivity
import com.bratalor.service.ArticleOrder
import com.bratalor.service.Order
import com.bratalor.service.Post
import com.bratalor.service.StandInService
import com.jallarix.common.widget.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Favourites and paid content, my posts, my points orders. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MyListsTest {
    /**
     * A getter rather than a stored value, so every use reads StandInService.state afresh.
     */
    private val s get() = StandInService.state

    @Test
    fun favouritesAndPaidContentOpenTheirArticleOrVideo() {
        val id = signIn().id
        // The key pairs an article id with the patient id. The two entries differ in the first
        // value of the pair, 1 and 2. The loop below expects article 1 to open as an article and
        // article 3 as a video.
        s.collects[1 to id] = 1 to "2024-04-01 08:00:00"
        s.collects[3 to id] = 2 to "2024-04-02 08:00:00"
        // A paid order for article 4, which the paid-content screen is expected to open as a
        // video.
        s.articleOrders["A1"] = ArticleOrder("A1", id, 4, "9.90", paid = true)
        for ((screen, rows) in listOf(MyFavoriteActivity::class.java to listOf(1 to ArticleDetailActivity::class.java, 3 to VideoDetailActivity::class.java),
                MyPaidContentActivity::class.java to listOf(4 to VideoDetailActivity::class.java))) {
            val list = launch(screen)
            for ((article, opens) in rows) {
                val title = s.article(article).title
                // tap throws when the text is absent, so the title must be on screen before
                // tapping. takeIf yields null until it is.
                await { texts(list).takeIf { title in it } }
                tap(list, title)
                val started = shadowOf(list).nextStartedActivity
                // Comparing pairs checks the started screen and its articleId extra in one
                // assertion. A missing extra reads as 0, which never matches.
                assertEquals(opens.name to article, started.component!!.className to started.getIntExtra("articleId", 0))
            }
        }
    }

    @Test
    fun aFailedListRequestEndsTheRefresh() {
        val id = signIn().id
        // Every seeded row below refers to 999, an id this test seeds nothing under. The loop only
        // checks that each screen's refreshing flag turns false, and it asserts nothing about the
        // rows shown.
        s.collects[999 to id] = 1 to "2024-04-01 08:00:00"
        s.articleOrders["A9"] = ArticleOrder("A9", id, 999, "9.90", paid = true)
        s.orders["P9"] = Order("P9", id, 999, 1, 0.0, 30, "2024-04-01 08:00:00")
        s.posts.add(Post(909, 999, id, "", "", "圈子已删的帖", "2024-04-01", 0, emptyList(), 2))
        for (screen in listOf(MyFavoriteActivity::class.java, MyPaidContentActivity::class.java, MyOrderActivity::class.java, MyIssueActivity::class.java)) {
            val list = launch(screen).findViewById<SwipeRecyclerView>(R.id.pageRecyclerView)
            await { list.takeIf { !it.refreshing } }
        }
    }

    @Test
    fun approvedPostsOpenOthersToastAndDeleteRemovesOne() {
        val id = signIn().id
        // The last Post argument is the review status the screen acts on. A post with 2 opens, a
        // post with 1 toasts that it is under review, and a post with 3 toasts that it failed
        // review.
        s.posts.add(Post(901, 1, id, "", "", "已通过的帖", "2024-04-01", 0, emptyList(), 2))
        s.posts.add(Post(902, 1, id, "", "", "审核中的帖", "2024-04-02", 0, emptyList(), 1))
        s.posts.add(Post(903, 1, id, "", "", "未通过的帖", "2024-04-03", 0, emptyList(), 3))
        val list = launch(MyIssueActivity::class.java)
        await { texts(list).takeIf { "已通过的帖" in it } }
        tap(list, "已通过的帖")
        val open = shadowOf(list).nextStartedActivity
        assertEquals(CircleArticleDetailActivity::class.java.name to 901, open.component!!.className to open.getIntExtra("articleId", 0))
        tap(list, "审核中的帖")
        assertEquals("该帖正在审核中", ShadowToast.getTextOfLatestToast())
        tap(list, "未通过的帖")
        assertEquals("该帖未通过审核", ShadowToast.getTextOfLatestToast())
        // The start from the approved post was already taken off the queue, so null here means
        // neither toasting row started anything.
        assertNull(shadowOf(list).nextStartedActivity)
        // Climbs from the title's text view to the first ancestor that contains a moreTools view,
        // which is that post's row.
        var row = findText(list.window.decorView, "未通过的帖")!!
        while (row.findViewById<android.view.View>(R.id.moreTools) == null) row = row.parent as android.view.View
        row.findViewById<android.view.View>(R.id.moreTools).performClick()
        settle(100)
        // The delete confirmation is a support DialogFragment found by its DeleteDialog tag, and
        // its delete button lives in the dialog's own view.
        val dialog = list.supportFragmentManager.findFragmentByTag("DeleteDialog") as android.support.v4.app.DialogFragment
        dialog.view!!.findViewById<android.view.View>(R.id.delete).performClick()
        // Waiting for one post to vanish while another stays means an emptied or still-loading
        // list cannot satisfy the wait.
        await { texts(list).takeIf { "未通过的帖" !in it && "审核中的帖" in it } }
        // Confirms that the deletion reached the service, not just the screen.
        assertFalse(s.posts.any { it.id == 903 })
    }

    @Test
    fun ordersListAndADetailWithCourierRowsOnlyWhenShipped() {
        val id = signIn().id
        // Status 1 is expected to show as awaiting shipment and status 2 as shipped. Only P2
        // carries a courier company and number.
        s.orders["P1"] = Order("P1", id, 1, 1, 0.0, 30, "2024-04-01 08:00:00", status = 1, payStatus = 1)
        s.orders["P2"] = Order("P2", id, 2, 1, 19.9, 10, "2024-04-02 08:00:00", status = 2, payStatus = 1, expressCompany = "顺丰速运", expressNumber = "SF100")
        val list = launch(MyOrderActivity::class.java)
        await { texts(list).takeIf { "已发货" in it && "待发货" in it } }
        // The goods names come from the service's catalogue. 叶酸片 must open P2 and 孕妇枕 must open
        // P1, as the waits on the order numbers confirm.
        tap(list, "叶酸片")
        val shipped = next(list)!!
        await { texts(shipped).takeIf { "P2" in it } }
        assertTrue(texts(shipped).containsAll(listOf("顺丰速运", "快递单号：SF100")))
        tap(list, "孕妇枕")
        val waiting = next(list)!!
        await { texts(waiting).takeIf { "P1" in it } }
        // An unshipped order hides the whole postInfo block, not just its text.
        assertEquals(android.view.View.GONE, waiting.findViewById<android.view.View>(R.id.postInfo).visibility)
    }

    /**
     * Depth-first search for an exact text match. Unlike tap, it ignores visibility and returns
     * the text view itself, not a clickable parent.
     */
    private fun findText(v: android.view.View, text: String): android.view.View? =
        if (v is android.widget.TextView && v.text.toString() == text) v
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findText(g.getChildAt(it), text) } }
}
