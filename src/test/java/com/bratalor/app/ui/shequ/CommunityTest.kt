package com.bratalor.app.ui.shequ

import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.app.JobTesting.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.app.JobTesting.texts
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.ui.MainActivity
import com.bratalor.service.StandInService
import com.jallarix.common.widget.SwipePageRecyclerView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 23: the community tab of the main screen. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** The community tab, opened by its tab button, with its first answers in. */
    private fun tab(): View {
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.shequ).performClick()
        val root = await { (main as FragmentActivity).supportFragmentManager.fragments.firstOrNull { it is CommunityFragment }?.view }
        await(30_000) { texts(root).takeIf { "备孕交流" in it } }
        return root
    }

    /** Scrolls the tab's list to its end and answers what it shows. */
    private fun feed(root: View): List<String> {
        val list = root.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        settle()
        return texts(root)
    }

    @Test
    fun recommendedCirclesChangeAndJoinRefreshMyCirclesAndFeed() {
        val patient = signIn()
        val root = tab()
        assertTrue(texts(root).containsAll(listOf("试管妈妈", "孕期生活", "我的圈子", "暂未加入圈子")))
        assertTrue("男性健康" !in texts(root))
        assertTrue(feed(root).containsAll(listOf("取卵后注意什么", "备孕第三个月打卡")))
        root.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView.scrollToPosition(0)
        settle()

        // "换一换": the batch after the third shown circle.
        root.findViewById<TextView>(R.id.changeCircle).performClick()
        await { texts(root).takeIf { "男性健康" in it } }

        // Join the first circle shown: the service has the member, the row reads 已加入 and "my circles" lists it.
        (views(root).first { it is TextView && it.id == R.id.isJoinIn && it.text == "加入" } as TextView).performClick()
        await { StandInService.state.members[4]?.takeIf { patient.id in it } }
        await { texts(root).takeIf { "已加入" in it && "暂未加入圈子" !in it } }
        await { views(root).firstOrNull { it.id == R.id.myCircleName && (it as TextView).text == "男性健康" } }
    }

    @Test
    fun feedPagesOnAndMsg5ReloadsIt() {
        signIn()
        val s = StandInService.state
        repeat(11) { s.posts.add(com.bratalor.service.Post(100 + it, 1, 0, "小雨", "", "帖子$it", "2024-03-09 09:00:00", 0, emptyList())) }
        val root = tab()
        val list = root.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
        // 13 posts: the first page holds 10 and offers more; loading more shows the last three.
        assertTrue(await { list.isLoadMoreEnable.takeIf { it } })
        assertTrue("帖子10" in feed(root))
        await { feed(root).takeIf { "备孕第三个月打卡" in it } }

        // A like elsewhere (Msg 5) reloads page 1 with the newest post.
        s.posts.add(com.bratalor.service.Post(200, 2, 0, "阿青", "", "新帖", "2024-03-10 09:00:00", 0, emptyList()))
        EventBus.getDefault().post(Msg(5))
        list.recyclerView.scrollToPosition(0)
        await { list.recyclerView.scrollToPosition(7); settle(100); texts(root).takeIf { "新帖" in it } }
    }
}
