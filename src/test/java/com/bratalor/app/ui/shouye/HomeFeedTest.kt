/*
 * Launches MainActivity, takes its only FirstPageFragment and waits until all four of its lists
 * (articles, adverts, banners, categories) have loaded. The feed is one paged list in a fixed
 * order: categories at 0, banner at 1, adverts at 2, a header at 3, the articles, and finally a
 * "查看更多" row. The test taps one element of each section and checks the activity it starts and the
 * extras sent. It ends by checking that "查看更多" switches the main pager to its second tab.
 */
package com.bratalor.app.ui.shouye

import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.app.JobTesting.row
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.ui.MainActivity
import com.bratalor.app.ui.WebViewActivity
import com.bratalor.app.ui.neirong.ArticleDetailActivity
import com.bratalor.app.ui.neirong.VideoDetailActivity
import com.jallarix.common.widget.lazy.LazyViewPager
import com.jallarix.common.widget.SwipePageRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The home feed in the main screen's first tab. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {


    @Test
    fun feedShowsTheServiceContentAndEachTapOpensItsPage() {
        signIn()
        val main = launch(MainActivity::class.java)
        val home = main.supportFragmentManager.fragments.filterIsInstance<FirstPageFragment>().single()
        await { home.listArticle.takeIf { it.isNotEmpty() && home.listAdvert.isNotEmpty() && home.listBanner.isNotEmpty() && home.listCategory.isNotEmpty() } }
        val page = home.contentView.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
        val rv = page.recyclerView
        // categories, banner, adverts, header, articles and the "查看更多" row
        assertEquals(4 + home.listArticle.size + 1, page.adapter.itemCount)

        val categories = row(rv, 0).findViewById<RecyclerView>(R.id.categoryPageRecyclerView)
        // Lets the nested category list lay out before its texts are read.
        settle(100)
        assertTrue(texts(categories).containsAll(home.listCategory.map { it.name }))
        categories.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val doctors = shadowOf(main).nextStartedActivity
        assertEquals(DoctorListActivity::class.java.name, doctors.component!!.className)
        // The second category tapped sends currentCategory 2 to the doctor list.
        assertEquals(2, doctors.getIntExtra("currentCategory", 0))

        val banner = row(rv, 1).findViewById<ViewPager>(R.id.bannerPager)
        assertEquals(2, banner.adapter!!.count)
        // the pages the pager made for itself, the first one shown
        assertEquals(2, banner.childCount)
        banner.getChildAt(0).performClick()
        val h5 = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, h5.component!!.className)
        // A banner opens its link in WebViewActivity, with the banner's title.
        assertTrue(h5.getStringExtra("url")!!.endsWith("/files/seed/banner-1.html"))
        assertEquals("备孕课堂", h5.getStringExtra("title"))

        // The right-hand image of the advert row is advert 2.
        row(rv, 2).findViewById<View>(R.id.imageRight).performClick()
        val advert = shadowOf(main).nextStartedActivity
        assertTrue(advert.getStringExtra("url")!!.endsWith("/files/seed/advert-2.html"))
        assertEquals("邀请好友得孕币", advert.getStringExtra("title"))

        val first = home.listArticle[0]
        row(rv, 4).performClick()
        // Type 1 opens the article page. Any other type opens the video page.
        val detail = if (first.type == 1) ArticleDetailActivity::class.java else VideoDetailActivity::class.java
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(detail.name, opened.component!!.className)
        assertEquals(first.id, opened.getIntExtra("articleId", 0))

        row(rv, page.adapter.itemCount - 1).findViewById<View>(R.id.lookMore).performClick()
        settle(100)
        // "查看更多" switches the main pager to tab 1.
        assertEquals(1, main.findViewById<LazyViewPager>(R.id.viewPager).currentItem)
    }
}
