package com.bratalor.app.ui.shouye.signin

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.next
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.service.StandInService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The view under [root] showing exactly [text]; null when none shows it. */
fun find(root: View, text: String): TextView? = when {
    root.visibility != View.VISIBLE -> null
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/** Taps what shows [text] (or the row holding it) a second after the last tap, as a person would. */
fun tap(root: View, text: String) {
    var v: View = find(root, text) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
    while (!v.isClickable) v = v.parent as View
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    v.performClick()
    settle(300)
}

fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

/** The list row that shows [text]. */
fun row(activity: Activity, text: String): View {
    var v: View = find(activity.window.decorView, text) ?: throw AssertionError("no \"$text\" in ${texts(activity)}")
    while (v.parent !is android.support.v7.widget.RecyclerView) v = v.parent as View
    return v
}

/** Keeps the messages posted while it is registered. */
class Posted {
    val msgs = mutableListOf<Msg>()
    @Subscribe fun on(msg: Msg) { msgs.add(msg) }
    init { EventBus.getDefault().register(this) }
}

/** The points centre. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class IntegralMarketTest {
    @Test
    fun signingInAddsPointsOnceAndShowsTheDialog() {
        val patient = signIn()
        val before = patient.intergral
        val market = launch(IntegralMarketActivity::class.java)
        val dialog = await { market.supportFragmentManager.findFragmentByTag("SignInSuccessDialog") as SignInSuccessDialog? }
        settle()
        assertEquals(before + 5, StandInService.state.patients[patient.id]!!.points)
        assertTrue(texts(dialog.view!!).containsAll(listOf("获得5孕币", "邀请好友再得20个孕币")))
        // the tasks and the products come in their own answers: wait for them as a reader does
        await { texts(market).takeIf { it.containsAll(listOf("${before + 5}孕币", "您已连续签到1天", "+5", "已获得5个孕币", "孕妇枕", "叶酸片")) } }

        // The invite line leads to the invitation page with the three task rewards.
        find(dialog.view!!, "邀请好友再得20个孕币")!!.performClick()
        val invite = shadowOf(market).nextStartedActivity
        assertEquals(InviteFriendActivity::class.java.name, invite.component!!.className)
        assertEquals(listOf(20, 2, 5), listOf("invite", "glance", "issue").map { invite.getIntExtra(it, 0) })

        // A second visit the same day signs in no more.
        val again = launch(IntegralMarketActivity::class.java)
        settle(1500)
        assertEquals(null, again.supportFragmentManager.findFragmentByTag("SignInSuccessDialog"))
        assertEquals(before + 5, StandInService.state.patients[patient.id]!!.points)
    }

    @Test
    fun tasksAndTheProductTeaserLeadWhereTheCodeSays() {
        signIn()
        val market = launch(IntegralMarketActivity::class.java)
        await { market.supportFragmentManager.findFragmentByTag("SignInSuccessDialog") }
        fun opened(action: () -> Unit): android.content.Intent {
            action()
            return shadowOf(market).nextStartedActivity
        }
        assertEquals(InviteCodeActivity::class.java.name, opened { tap(row(market, "填写邀请码"), "获得10个孕币") }.component!!.className)
        assertEquals(IntegralRecordActivity::class.java.name, opened { tap(market, "${LoginManager.patient!!.intergral}孕币") }.component!!.className)
        assertEquals(OrderListActivity::class.java.name, opened { tap(row(market, "兑换"), "更多") }.component!!.className)
        val product = opened { tap(market, "叶酸片") }
        assertEquals(OrderDetailActivity::class.java.name, product.component!!.className)
        assertEquals(2, product.getIntExtra("productId", 0))

        // Reading an article hands off to the content tab (Msg 0, 1) and closes the centre.
        val posted = Posted()
        tap(row(market, "阅读文章"), "获得2个孕币")
        assertEquals(listOf(0 to 1), posted.msgs.map { it.what to it.obj })
        assertTrue(market.isFinishing)
    }
}
