/*
 * Robolectric tests of the content tab of MainActivity. contentTab signs in and runs an optional
 * setup step before the activity starts, so service state changed there is what the first load
 * reads. It then opens the tab and waits until a ContentFragment exists and the screen shows
 * 孕期瑜伽入门. feed reaches that fragment's SwipePageRecyclerView, whose item count and item clicks the
 * tests check after filtering by category chip and after paging.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratalor.service.Article
import com.bratalor.service.StandInService
import com.jallarix.common.widget.SwipePageRecyclerView
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The content tab of the main screen. */
@RunWith(RobolectricTestRunner::class)
class ContentTest {
    private fun contentTab(before: () -> Unit = {}): MainActivity {
        signIn()
        // before() runs after sign-in but before launch, so articles it adds are in place for the
        // first page request.
        before()
        val main = launch(MainActivity::class.java)
        main.findViewById<android.view.View>(R.id.neirong).performClick()
        // The text check makes the wait last until the first feed answer is drawn, not merely
        // until the fragment exists.
        await { main.supportFragmentManager.fragments.filterIsInstance<ContentFragment>().firstOrNull()?.takeIf { "孕期瑜伽入门" in texts(main) } }
        return main
    }

    private fun feed(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<ContentFragment>()[0]
        .view!!.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)

    @Test
    fun chipsAndFeedComeFromTheServiceAndEachItemOpensItsScreen() {
        val main = contentTab()
        // Four items: the seeded feed as the service returns it, short of a full page of ten.
        assertEquals(4, feed(main).adapter.itemCount)
        assertTrue(texts(main).containsAll(listOf("全部", "备孕", "孕期", "育儿")))
        // a chip narrows the feed to its category
        main.findViewById<ViewGroup>(R.id.articleCategory).let { chips ->
            (0 until chips.childCount).map { chips.getChildAt(it).findViewById<TextView>(R.id.category) }.first { it.text == "孕期" }.performClick()
        }
        await { feed(main).adapter.itemCount.takeIf { it == 1 } }
        // The single item left is article 3, which opens VideoDetailActivity rather than
        // ArticleDetailActivity.
        feed(main).recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val video = shadowOf(main).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, video.component!!.className)
        assertEquals(3, video.getIntExtra("articleId", 0))
    }

    @Test
    fun theFeedPagesByTenUntilTheTotal() {
        val main = contentTab {
            val articles = StandInService.state.articles as MutableList<Article>
            // Twelve articles with ids 100 to 111 join the seeded four, making sixteen; each
            // reuses the first seeded article's cover.
            repeat(12) { articles += Article(100 + it, 1, "文章$it", "", "", "1", "", 1, "", 0, "0", "", "", articles[0].img_cover, "2020-01-01", "", 0, 0) }
        }
        // Only the first page of ten shows. Reaching position 10 loads the remaining six, for 16
        // items.
        assertEquals(10, feed(main).adapter.itemCount)
        feed(main).recyclerView.scrollToPosition(10)
        await { feed(main).adapter.itemCount.takeIf { it == 16 } }
        feed(main).recyclerView.scrollToPosition(15)
        // The last of the sixteen opens ArticleDetailActivity.
        await { feed(main).recyclerView.findViewHolderForAdapterPosition(15) }.itemView.performClick()
        assertEquals(ArticleDetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
