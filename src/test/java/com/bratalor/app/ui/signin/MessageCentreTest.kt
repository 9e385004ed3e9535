/*
 * Tests the message centre list, each category's message list and the unread badges kept in
 * MessageManager. The row helper forces a measure and layout of the page list at 720 by 4000
 * pixels, so that view holders exist before a row is read or clicked. The rows helper waits until
 * the adapter holds the expected count. One test reads a system message and sees both the category
 * badge and the row's unread dot drop. The other checks where trade messages, service tips and the
 * centre's fourth row lead.
 */
package com.bratalor.app.ui.signin

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.next
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.app.R
import com.bratalor.app.common.MessageManager
import com.bratalor.app.ui.wode.ConversationActivity
import com.bratalor.app.ui.wode.IMActivity
import com.bratalor.app.ui.wode.MyOrderDetailActivity
import com.bratalor.service.StandInService
import com.jallarix.common.widget.SwipePageRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The message centre, its categories' badges and each category's messages. */
@RunWith(RobolectricTestRunner::class)
class MessageCentreTest {

    private fun Activity.list() = findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView

    /** Row [i] of the screen's list, laid out and bound as the list shows it. */
    private fun Activity.row(i: Int): View {
        val list = list()
        // Without an explicit measure and layout the RecyclerView has bound no holders, and
        // findViewHolderForAdapterPosition would return null. A height of 4000 pixels fits every
        // row these tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 4000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Returns null until the count matches, which keeps await polling.
     */
    private fun Activity.rows(count: Int) = await { list().adapter!!.itemCount.takeIf { it == count } }

    /**
     * The badge is a string kept per category in MessageManager. first throws if the code is not
     * listed.
     */
    private fun unread(code: String) = MessageManager.listMessageCategory.first { it.categoryCode == code }.categoryBedge

    @Test
    fun readingAMessageMarksItReadAndTheBadgeDrops() {
        signIn()
        val centre = launch(SimpleMessageListActivity::class.java)
        // Four categories, with system first showing 2 unread.
        centre.rows(4)
        assertEquals("系统消息", centre.row(0).findViewById<TextView>(R.id.msgType).text.toString())
        assertEquals("2", centre.row(0).findViewById<TextView>(R.id.unReadCount).text.toString())
        centre.row(0).performClick()
        val system = next(centre)!!
        assertEquals("system", system.intent.getStringExtra("categoryCode"))
        system.rows(2)
        system.row(0).performClick()
        // Reading one of the two system messages must take the badge from 2 to 1. await polls
        // MessageManager until it does.
        await { if (unread("system") == "1") true else null }
        settle()
        // After settle, the centre's row is bound again and its count label shows the new badge.
        assertEquals("1", centre.row(0).findViewById<TextView>(R.id.unReadCount).text.toString())
        assertEquals(View.INVISIBLE, system.row(0).findViewById<View>(R.id.unReadMsg).visibility)
    }

    @Test
    fun eachKindOfMessageOpensItsScreen() {
        val patient = signIn()
        // The last argument is the link the message opens: an order number for trade and a
        // question id for service tips.
        StandInService.state.message(patient.id, "trade", "兑换成功", "商品", "订单号 SN1", "SN1")
        StandInService.state.message(patient.id, "service_tips", "医生已回复", "咨询", "", "7")
        StandInService.state.message(patient.id, "service_tips", "链接有误", "咨询", "", "x")

        val trade = launch(MessageListActivity::class.java) { putExtra("categoryCode", "trade"); putExtra("title", "交易物流") }
        trade.rows(1)
        trade.row(0).performClick()
        val order = shadowOf(trade).nextStartedActivity
        assertEquals(MyOrderDetailActivity::class.java.name, order.component!!.className)
        assertEquals("SN1", order.getStringExtra("orderNum"))

        val tips = launch(MessageListActivity::class.java) { putExtra("categoryCode", "service_tips"); putExtra("title", "服务提醒") }
        // The list holds three tips, including the two added above. Row 1 links to 7 and row 0
        // links to x.
        tips.rows(3)
        tips.row(1).performClick()
        val conversation = shadowOf(tips).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, conversation.component!!.className)
        // The link text 7 arrives as an int extra named questionId.
        assertEquals(7, conversation.getIntExtra("questionId", 0))
        // A link that is no question id opens nothing, yet the message is read.
        tips.row(0).performClick()
        // Polls the service state until the x message is marked read, even though nothing opened.
        await { StandInService.state.messages.firstOrNull { it.linkUrl == "x" && it.isRead == 1 } }
        assertNull(shadowOf(tips).nextStartedActivity)

        val centre = launch(SimpleMessageListActivity::class.java)
        centre.rows(4)
        // The centre's fourth row opens the customer-service chat.
        centre.row(3).performClick()
        assertEquals(IMActivity::class.java.name, shadowOf(centre).nextStartedActivity.component!!.className)
    }
}
