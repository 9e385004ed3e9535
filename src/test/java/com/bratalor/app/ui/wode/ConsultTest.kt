/*
 * Exercises the consultation pages against questions created with consultation(patient, status,
 * …). It covers the list's states and buttons, the payment screen's two channels, and rating with
 * tags, text and stars followed by viewing the rating. Payment goes through RxPay. The second test
 * flips RxPay's private static paid field by reflection to reach the success path, restoring it in
 * finally. The double-tap guard is passed by moving ShadowSystemClock two seconds before each pay
 * tap.
 */
package com.bratalor.app.ui.wode

import android.support.v7.widget.RecyclerView
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.next
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.ui.shouye.ConsultSuccessActivity
import com.bratalor.service.StandInService
import com.example.xlhratingbar_lib.XLHRatingBar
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

/** My consultations, paying for one, rating one and viewing the rating. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ConsultTest {
    @Test
    fun listShowsEachStateWithItsButtons() {
        val id = signIn().id
        // The second argument is the status. Across the five calls: 1 is unpaid, 4 is ended, 4
        // with rated = 1 is rated, 2 at price 0.0 is free and awaiting reply, and 6 is cancelled.
        // These match the labels checked below.
        val unpaid = consultation(id, 1)
        val ended = consultation(id, 4)
        consultation(id, 4, rated = 1); consultation(id, 2, price = 0.0); consultation(id, 6)
        val list = launch(MyConsultActivity::class.java)
        // Waits for the list to bind before reading all its texts once.
        await { texts(list).takeIf { "去支付" in it } }
        val shown = texts(list)
        // The label is passed as the message, so a failure names the missing text.
        for (label in listOf("去支付", "已结束", "已评价", "待回复", "免费", "已取消", "¥ 50.00")) assertTrue(label, label in shown)
        tap(list, "去支付")
        val pay = shadowOf(list).nextStartedActivity
        // Pairs compare the opened screen and the question id in one assertion.
        assertEquals(ConfirmConsultActivity::class.java.name to unpaid, pay.component!!.className to pay.getIntExtra("questionId", 0))
        tap(list, "去评价")
        val rate = shadowOf(list).nextStartedActivity
        // 去评价 belongs to the ended, unrated question, not the one created with rated = 1.
        assertEquals(EvaluateActivity::class.java.name to ended, rate.component!!.className to rate.getIntExtra("questionId", 0))
        assertEquals(1, rate.getIntExtra("doctorId", 0))
    }

    @Test
    fun eachChannelReachesBillingWhichAnswersUnpaid() {
        val q = consultation(signIn().id, 1)
        val screen = launch(ConfirmConsultActivity::class.java) { putExtra("questionId", q) }
        await { texts(screen).takeIf { "合计： ¥50.0" in it && "王丽" in it } }
        // Each channel is selected and then paid. Billing answers unpaid, so the screen neither
        // finishes nor starts anything.
        for (channel in listOf(R.id.payByWeiXin, R.id.payByZhiFuBao)) {
            screen.findViewById<android.view.View>(channel).performClick()
            settle(100)
            assertTrue(screen.findViewById<android.view.View>(channel).isSelected)
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2)) // past the double-tap guard
            screen.findViewById<android.view.View>(R.id.payNow).performClick()
            // 1500 ms gives the billing round trip time to answer before the checks.
            settle(1500)
            assertFalse(screen.isFinishing)
            assertNull(shadowOf(screen).nextStartedActivity)
        }
        // Paid (set by the test alone), the same path opens the success screen.
        val paid = com.cuieney.sdk.rxpay.RxPay::class.java.getDeclaredField("paid").apply { isAccessible = true }
        // The field is static, so set(null, …) changes it for every later caller. The finally
        // block puts it back so other tests see unpaid again.
        paid.set(null, true)
        try {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2))
            screen.findViewById<android.view.View>(R.id.payNow).performClick()
            val success = await { shadowOf(screen).nextStartedActivity }
            assertEquals(ConsultSuccessActivity::class.java.name, success.component!!.className)
        } finally { paid.set(null, false) }
    }

    @Test
    fun ratingRefusesNoStarStoresTagsOnceAndIsShownAgain() {
        // Status 4 is an ended consultation, the kind the list offers rating for.
        val q = consultation(signIn().id, 4)
        val screen = launch(EvaluateActivity::class.java) { putExtra("questionId", q); putExtra("doctorId", 1) }
        await { texts(screen).takeIf { "耐心" in it && "王丽" in it } }
        tap(screen, "提交评价")
        // No star has been picked yet, so submit is refused on the screen itself.
        assertEquals("评价星级不能为空", ShadowToast.getTextOfLatestToast())
        tap(screen, "专业"); tap(screen, "回复及时")
        screen.findViewById<android.widget.EditText>(R.id.evaluationContent).setText("很好")
        // Clicking the fourth star child gives star = 4, as asserted below.
        screen.findViewById<XLHRatingBar>(R.id.touchRatingView).getChildAt(3).performClick()
        // Marking the question already rated in the service makes it refuse the first complete
        // submit.
        val question = StandInService.state.questions[q]!!.apply { isEvaluate = 1 }
        tap(screen, "提交评价") // refused by the service: the screen stays for a retry
        settle()
        assertFalse(screen.isFinishing)
        question.isEvaluate = 0
        tap(screen, "提交评价")
        await { screen.isFinishing.takeIf { it } }
        val stored = StandInService.state.evaluations.single { it.question_id == q }
        // mark_id joins the chosen tag ids with commas: 专业 and 回复及时 are stored as 1 and 3.
        assertEquals(listOf("1,3", "很好", 4), listOf(stored.mark_id, stored.evaluate, stored.star))
        val look = launch(LookEvaluationActivity::class.java) { putExtra("questionId", q) }
        await { texts(look).takeIf { "满意" in it } }
        assertTrue(texts(look).containsAll(listOf("专业", "回复及时", "很好")))
    }
}
