/*
 * Walks a product redemption screen by screen. The order helper opens the product list, taps the
 * product and taps 兑换 on its detail. It then confirms the count dialog and returns the detail and
 * confirm-order activities, and fill types the contact fields. One test pays for a points-only
 * product and follows the success screen back. The other checks each form validation toast and
 * that a product with a cash part leaves its order unpaid.
 */
package com.bratalor.app.ui.shouye.signin

import android.widget.EditText
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.next
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.ui.shouye.ConsultSuccessActivity
import com.bratalor.service.StandInService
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

/** A product from the list, through its page and the count dialog, to the order. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class RedeemTest {
    /** The order page of [product], reached from the product list as a person reaches it. */
    private fun order(product: String): Pair<OrderDetailActivity, ConfirmOrderActivity> {
        val list = launch(OrderListActivity::class.java)
        await { find(list.window.decorView, product) }
        tap(list, product)
        // next takes the activity that the list just started.
        val detail = next(list) as OrderDetailActivity
        await { find(detail.window.decorView, product) }
        tap(detail, "兑换")
        // The count dialog is found by its tag and awaited, because it is shown only after the
        // tap.
        val dialog = await { detail.supportFragmentManager.findFragmentByTag("SelectOrderCountDialog") as SelectOrderCountDialog? }
        tap(dialog.view!!, "立即兑换")
        // The detail page is returned as well, so a test can check that it finishes when the user
        // continues redeeming.
        return detail to next(detail) as ConfirmOrderActivity
    }

    private fun ConfirmOrderActivity.fill(name: String, phone: String, address: String) {
        findViewById<EditText>(R.id.pName).setText(name)
        findViewById<EditText>(R.id.pPhone).setText(phone)
        findViewById<EditText>(R.id.pAddress).setText(address)
    }

    @Test
    fun aPointsProductIsPaidWithPointsAndContinuingGoesBackToTheList() {
        val patient = signIn()
        val before = StandInService.state.patients[patient.id]!!.points
        val (detail, confirm) = order("孕妇枕")
        // The product costs 30 coins, so the balance must drop by exactly 30 after paying.
        assertTrue(texts(confirm).contains("合计：30孕币"))
        confirm.fill("张三", "13800000009", "北京市朝阳区1号")
        tap(confirm, "立即支付")
        val success = await { shadowOf(confirm).nextStartedActivity }
        assertEquals(ConsultSuccessActivity::class.java.name, success.component!!.className)
        // Type 3 is the extra this path hands ConsultSuccessActivity. The same extras are reused
        // when that screen is launched below.
        assertEquals(3, success.getIntExtra("type", 0))
        assertEquals(before - 30, StandInService.state.patients[patient.id]!!.points)
        assertTrue(confirm.isFinishing)

        // Robolectric only records the started intent, so the success screen is launched here by
        // hand from the captured extras.
        val done = launch(ConsultSuccessActivity::class.java) { putExtras(success) }
        assertTrue(texts(done).containsAll(listOf("兑换成功", "继续兑换")))
        tap(done, "继续兑换")
        assertTrue(done.isFinishing)
        // Continuing finishes both the success screen and the product detail, which leaves the
        // list on top.
        assertTrue(detail.isFinishing)
    }

    @Test
    fun theOrderFormChecksItsFieldsAndACashProductMeetsUnpaidBilling() {
        signIn()
        val (_, confirm) = order("叶酸片")
        assertTrue(texts(confirm).contains("合计：10孕币    +¥19.9"))
        // Each row blanks or spoils one field and names the toast that must appear. After the
        // loop, no order may exist.
        for ((fields, toast) in listOf(
            listOf("", "13800000009", "北京") to "姓名不能为空",
            listOf("张三", "", "北京") to "手机号不能为空",
            listOf("张三", "1380000", "北京") to "手机号格式不正确",
            listOf("张三", "13800000009", "") to "地址不能为空")) {
            confirm.fill(fields[0], fields[1], fields[2])
            tap(confirm, "立即支付")
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        assertTrue(StandInService.state.orders.isEmpty())

        confirm.fill("张三", "13800000009", "北京")
        tap(confirm, "立即支付")
        // Waits for the order to reach the service, then settle gives billing time to answer.
        await { StandInService.state.orders.values.firstOrNull() }
        settle(1500)
        // Alipay by default; billing answers unpaid, so the order stays open and no success shows.
        assertEquals(0, StandInService.state.orders.values.single().payStatus)
        // An unpaid answer starts no success screen and keeps the form open.
        assertNull(shadowOf(confirm).nextStartedActivity)
        assertFalse(confirm.isFinishing)
    }
}
