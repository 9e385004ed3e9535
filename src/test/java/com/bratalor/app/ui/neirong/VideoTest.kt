/*
 * Robolectric tests of VideoDetailActivity: autoplay by network type, like, collect, comment, the
 * share sheet's report, recommendations, and the stop at an unpaid video's preview. launch builds
 * each screen through an ActivityController kept in screens, and the @After method pauses, stops
 * and destroys them all. open signs in and makes ConnectivityManager report a connected Wi-Fi or
 * mobile network before launch. It then waits for articleDetail and settles so later taps are not
 * overwritten. player returns the ShadowVideoView whose path and state the tests read.
 */
package com.bratalor.app.ui.neirong

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import com.bratalor.app.JobTesting.await
import com.bratalor.service.Host.app
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.app.R
import com.bratalor.app.ui.shequ.InformSelectionActivity
import com.bratalor.service.Article
import com.bratalor.service.StandInService
import com.jallarix.common.widget.SwipePageRecyclerView
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.android.controller.ActivityController

/** Watching a video. */
@RunWith(RobolectricTestRunner::class)
class VideoTest {
    /**
     * Set by open; used to find the like in StandInService.state.zans.
     */
    private var patientId = 0
    /**
     * Every controller launched in a test; leave walks this list.
     */
    private val screens = mutableListOf<ActivityController<VideoDetailActivity>>()

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out when
     * it is returned.
     */
    private fun launch(id: Int): VideoDetailActivity = Robolectric.buildActivity(VideoDetailActivity::class.java,
        Intent(app, VideoDetailActivity::class.java).putExtra("articleId", id)).setup().also { screens += it }.get()

    /** Leaves the screens as a user does, so their progress ticks end with the test. */
    @After
    fun leave() = screens.forEach { it.pause().stop().destroy() }

    private fun open(id: Int, wifi: Boolean): VideoDetailActivity {
        patientId = signIn().id
        // the network a phone reports; Robolectric's has no type name
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            if (wifi) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
        // The network is set on the application's ConnectivityManager before launch, so the screen
        // sees it when it first starts.
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(info)
        val a = launch(id)
        // Waits until articleDetail is non-null.
        await { a.articleDetail }
        // the like and collect marks come in an answer of their own; a tap before it is undone by it
        settle()
        return a
    }

    private fun player(a: VideoDetailActivity) = shadowOf(a.findViewById<VideoView>(R.id.videoView))

    @Test
    fun onWifiTheVideoPlaysOnOpenAndLikeCommentRecommendationAndShareWork() {
        val a = open(3, wifi = true)
        // On Wi-Fi the player is given the article's content as its path and starts without a
        // prompt.
        assertEquals(StandInService.state.article(3).content, player(a).videoPath)
        assertEquals(ShadowVideoView.START, player(a).currentVideoState)
        a.findViewById<View>(R.id.dianZan).performClick()
        await { a.findViewById<View>(R.id.dianZan).isSelected.takeIf { it } }
        // The pair is (article id, patient id): the like is stored for video 3 under the signed-in
        // patient.
        assertTrue((3 to patientId) in StandInService.state.zans)
        a.findViewById<View>(R.id.collect).performClick()
        await { a.findViewById<View>(R.id.collect).isSelected.takeIf { it } }
        a.findViewById<View>(R.id.addPosts).performClick()
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.inputText).setText("跟着练了")
        a.findViewById<View>(R.id.addPosts).performClick()
        // Matching on article_id as well keeps a comment with the same text on another article
        // from ending the wait.
        await { StandInService.state.articleComments.firstOrNull { it.content == "跟着练了" && it.article_id == 3 } }
        // the toolbar's ⋯ opens the share sheet, whose report is of the video (type 2)
        a.findViewById<View>(R.id.toolbarSubtitle).performClick()
        settle(200)
        (a.supportFragmentManager.findFragmentByTag("ShareDialog") as DialogFragment).view!!.findViewById<View>(R.id.inform).performClick()
        shadowOf(a).nextStartedActivity.let {
            assertEquals(InformSelectionActivity::class.java.name, it.component!!.className)
            // type 2 with accusationId 3 reports video 3.
            assertEquals(2, it.getIntExtra("type", 0))
            assertEquals(3, it.getIntExtra("accusationId", 0))
        }
    }

    @Test
    fun aRecommendedVideoOpensTheVideoPage() {
        open(3, wifi = true)
        val articles = StandInService.state.articles as MutableList<Article>
        // Added after the first screen has loaded, so only the screen launched next can list it as
        // recommended.
        articles += Article(5, 2, "产后修复", "", articles[2].content, "2", "", 3, "", 0, "0", "", "", articles[2].img_cover, "2024-01-01", "", 0, 0)
        // A second screen for video 3, whose recommendation request is made after article 5
        // exists.
        val a = launch(3)
        await { a.listVideoRecommend.takeIf { it.isNotEmpty() } }
        val list = a.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView
        // The row at position 2 is the one expected to open article 5.
        list.scrollToPosition(2)
        await { list.findViewHolderForAdapterPosition(2) }.itemView.performClick()
        shadowOf(a).nextStartedActivity.let {
            assertEquals(VideoDetailActivity::class.java.name, it.component!!.className)
            assertEquals(5, it.getIntExtra("articleId", 0))
        }
    }

    @Test
    fun offWifiItAsksFirstAndAnUnpaidVideoStopsAtItsPreviewAndOffersToBuy() {
        val a = open(4, wifi = false)
        // Off Wi-Fi the screen shows a data warning instead of starting, and playback begins only
        // after continuePlay.
        assertEquals("播放将消耗48.0M流量", a.findViewById<TextView>(R.id.playTip).text.toString())
        assertTrue(player(a).currentVideoState != ShadowVideoView.START)
        a.findViewById<View>(R.id.continuePlay).performClick()
        assertEquals(ShadowVideoView.START, player(a).currentVideoState)
        a.findViewById<View>(R.id.dianZan).performClick()
        // Liking an unpaid video only toasts.
        assertEquals("您未购买此视频", ShadowToast.getTextOfLatestToast())
        // the player reaches a tenth of the video
        player(a).setDuration(100_000)
        a.findViewById<VideoView>(R.id.videoView).seekTo(10_000)
        await { a.findViewById<View>(R.id.goToPay).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(ShadowVideoView.STOP, player(a).currentVideoState)
        assertEquals("购买视频观看完整版", a.findViewById<TextView>(R.id.playTip).text.toString())
        // goToPay opens the order screen for article 4.
        a.findViewById<View>(R.id.goToPay).performClick()
        shadowOf(a).nextStartedActivity.let {
            assertEquals(ConfirmArticleOrderActivity::class.java.name, it.component!!.className)
            assertEquals(4, it.getIntExtra("articleId", 0))
        }
    }
}
