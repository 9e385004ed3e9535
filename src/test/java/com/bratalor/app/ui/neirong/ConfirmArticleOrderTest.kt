/*
 * Robolectric tests of ConfirmArticleOrderActivity, opened with articleId 2, doctorId 3, price
 * "9.90" and type 1. open signs in, launches it and waits until orderNum shows text, by which
 * point StandInService.state.articleOrders holds the order the screen made. One test checks the
 * shown order, the WeChat choice, and that paying leaves the screen open and the order unpaid. The
 * other sets RxPay's static field paid to true so payment goes through, and resets it in finally.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.TextView
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.app.R
import com.bratalor.app.ui.shouye.ConsultSuccessActivity
import com.bratalor.service.StandInService
import com.cuieney.sdk.rxpay.RxPay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Buying an article or video. */
@RunWith(RobolectricTestRunner::class)
class ConfirmArticleOrderTest {
    /** The cash desk as the price guide of the paid article opens it, once its order is shown. */
    private fun open(): ConfirmArticleOrderActivity {
        signIn()
        val a = launch(ConfirmArticleOrderActivity::class.java) {
            putExtra("articleId", 2); putExtra("doctorId", 3); putExtra("price", "9.90"); putExtra("type", 1)
        }
        // Waiting for a non-empty order number lets the tests read the order without racing its
        // creation.
        await { a.findViewById<TextView>(R.id.orderNum)?.text?.takeIf { it.isNotEmpty() } }
        return a
    }

    @Test
    fun theOrderIsMadeShownAndPaidThroughTheBillingStandInWhichAnswersUnpaid() {
        val a = open()
        // single() fails if the screen made no order or more than one.
        val order = StandInService.state.articleOrders.values.single()
        assertEquals(2, order.articleId)
        assertEquals(order.sn, a.findViewById<TextView>(R.id.orderNum).text.toString())
        assertEquals("¥9.90", a.findViewById<TextView>(R.id.price).text.toString())
        assertEquals("合计： ¥9.90", a.findViewById<TextView>(R.id.payInfo).text.toString())
        a.findViewById<View>(R.id.payByWeiXin).performClick()
        settle(200)
        assertTrue(a.findViewById<View>(R.id.payByWeiXin).isSelected)
        a.findViewById<View>(R.id.payNow).performClick()
        // The longer pause gives the payment call time to answer, so the checks below see its
        // outcome rather than its absence.
        settle(1500)
        assertFalse(a.isFinishing)
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(order.paid)
    }

    @Test
    fun aPaymentThatGoesThroughOpensTheSuccessPageAndCloses() {
        val a = open()
        // The field is static and would carry over into later tests without the finally block.
        ReflectionHelpers.setStaticField(RxPay::class.java, "paid", true)
        try {
            a.findViewById<View>(R.id.payNow).performClick()
            await { shadowOf(a).nextStartedActivity }.let {
                assertEquals(ConsultSuccessActivity::class.java.name, it.component!!.className)
                // The success page is opened with type 4 for this purchase.
                assertEquals(4, it.getIntExtra("type", 0))
            }
            assertTrue(a.isFinishing)
        } finally {
            ReflectionHelpers.setStaticField(RxPay::class.java, "paid", false)
        }
    }
}
