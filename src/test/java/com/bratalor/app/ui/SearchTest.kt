/*
 * Drives SearchActivity and SearchListActivity after signIn. A keyword is required, a search
 * starts the result list with its scope as "type" and its keyword as "content", and the keyword is
 * kept in the saved history shown as TagFlowLayout tags until deleted. openFirst launches a result
 * list directly for one scope and taps its first row, returning the class name the tap started.
 * The last test posts the article-like event over doctor results, with RxJavaPlugins catching any
 * stray error.
 */
package com.bratalor.app.ui

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.bratalor.service.Host.app
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.app.JobTesting.signIn
import com.bratalor.app.R
import com.bratalor.app.ui.neirong.ArticleDetailActivity
import com.bratalor.app.ui.neirong.VideoDetailActivity
import com.bratalor.app.ui.shequ.CircleArticleDetailActivity
import com.bratalor.app.ui.shouye.DoctorTeamActivity
import com.bratalor.app.ui.shouye.SearchActivity
import com.jallarix.common.util.SPUtils
import com.jallarix.common.widget.SwipePageRecyclerView
import com.zhy.view.flowlayout.TagFlowLayout
import com.bratalor.app.common.Msg
import com.bratalor.service.Host.settle
import io.reactivex.plugins.RxJavaPlugins
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Search by scope and keyword, its history, and the results. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * Each tag in the flow layout is one history entry, so the child count is the history size.
     */
    private fun tags(search: Activity) = search.findViewById<TagFlowLayout>(R.id.mFlowLayout).childCount

    @Test
    fun aSearchOpensItsResultsAndIsKeptInTheHistoryUntilDeleted() {
        signIn()
        val search = launch(SearchActivity::class.java)
        search.findViewById<View>(R.id.search).performClick()
        // An empty keyword is refused with a toast and nothing is started.
        assertEquals("搜索关键词不能为空", ShadowToast.getTextOfLatestToast())

        search.findViewById<EditText>(R.id.searchContent).setText("备孕")
        search.findViewById<View>(R.id.search).performClick()
        val results = shadowOf(search).nextStartedActivity
        assertEquals(SearchListActivity::class.java.name, results.component!!.className)
        // Without a scope chosen, the search goes out as type 1.
        assertEquals(1, results.getIntExtra("type", 0))
        assertEquals("备孕", results.getStringExtra("content"))
        // The history is awaited until the saved set under "setSearchHistory" is non-empty. The
        // input field is cleared after the search.
        await { SPUtils.getStringSet(app, "setSearchHistory")?.takeIf { it.isNotEmpty() } }
        assertEquals("", search.findViewById<EditText>(R.id.searchContent).text.toString())

        // A fresh screen shows the saved entry as one tag. Delete empties it, and a third screen
        // shows that the deletion was saved too.
        val again = launch(SearchActivity::class.java)
        assertEquals(1, tags(again))
        again.findViewById<View>(R.id.delete).performClick()
        assertEquals(0, tags(again))
        assertEquals(0, tags(launch(SearchActivity::class.java)))
    }

    /** The first result row of a search of [type] for [content], tapped; answers the screen it starts. */
    private fun openFirst(type: Int, content: String): String {
        val list = launch(SearchListActivity::class.java) { putExtra("type", type); putExtra("content", content) }
        val page = list.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
        // Waits for at least one result, then idles three 50 ms steps so the RecyclerView lays out
        // the rows before holder 0 is looked up.
        await { page.adapter.itemCount.takeIf { it > 0 } }
        val rv: RecyclerView = page.recyclerView
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return shadowOf(list).nextStartedActivity.component!!.className
    }

    @Test
    fun eachScopeFindsItsKindAndOpensItsPage() {
        signIn()
        assertEquals(DoctorTeamActivity::class.java.name, openFirst(1, "王"))
        // The content scope may answer with an article or a video, so either detail screen passes.
        assertTrue(openFirst(2, "备孕") in listOf(ArticleDetailActivity::class.java.name, VideoDetailActivity::class.java.name))
        assertEquals(CircleArticleDetailActivity::class.java.name, openFirst(3, "备孕"))
    }

    @Test
    fun anArticleLikedElsewhereLeavesDoctorResultsStanding() {
        signIn()
        var crash: Throwable? = null
        // Errors Rx could not deliver reach this handler instead of being rethrown. reset in
        // finally restores the default for later tests.
        RxJavaPlugins.setErrorHandler { crash = it }
        try {
            val list = launch(SearchListActivity::class.java) { putExtra("type", 1); putExtra("content", "王") }
            await { list.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).adapter.itemCount.takeIf { it > 0 } }
            EventBus.getDefault().post(Msg(12, 1))  // as a like or collect of an article posts it
            settle()
            assertNull(crash)
        } finally {
            RxJavaPlugins.reset()
        }
    }
}
