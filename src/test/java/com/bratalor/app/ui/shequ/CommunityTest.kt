package com.bratalor.app.ui.shequ

import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.ui.MainActivity
import com.bratalor.service.StandInService
import com.jallarix.common.widget.SwipePageRecyclerView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The community tab of the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")  // a tall screen shows whole lists
class CommunityTest {
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** The community tab, opened by its tab button, with its first answers in. */
    private fun tab(vararg shown: String): View {
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.shequ).performClick()
        val root = await { (main as FragmentActivity).supportFragmentManager.fragments.firstOrNull { it is CommunityFragment }?.view }
        await(30_000) { texts(root).takeIf { it.containsAll(shown.toList()) } }
        return root
    }

    @Test
    fun recommendedCirclesChangeAndJoinRefreshMyCirclesAndFeed() {
        val patient = signIn()
        val root = tab("备孕交流", "试管妈妈", "孕期生活", "我的圈子", "暂未加入圈子", "取卵后注意什么", "备孕第三个月打卡")
        assertTrue("男性健康" !in texts(root))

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
        repeat(11) { s.posts.add(com.bratalor.service.Post(100 + it, 1, 0, "小雨", "", "帖子$it", "2024-03-09 09:00:00", 0, emptyList(), 2)) }
        val root = tab("帖子10")
        // 13 posts: the first page holds 10; the second, loaded at the list's end, the last three.
        val list = root.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView
        await { list.scrollToPosition(list.adapter!!.itemCount - 1); texts(root).takeIf { "备孕第三个月打卡" in it } }
        list.scrollToPosition(0)

        // A like elsewhere (Msg 5) reloads page 1 with the newest post.
        s.posts.add(com.bratalor.service.Post(200, 2, 0, "阿青", "", "新帖", "2024-03-10 09:00:00", 0, emptyList(), 2))
        EventBus.getDefault().post(Msg(5))
        await { texts(root).takeIf { "新帖" in it } }
    }
}
