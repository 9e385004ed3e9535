/*
 * Adds 12 point gains and one spending to the signed-in patient, then opens the points history.
 * The 收入 list must page through every gain, and the 支出 tab must list only the spending with a
 * minus sign. It also checks that "规则" opens the rules dialog. tap() comes from this package and
 * waits a second before each click.
 */
package com.bratalor.app.ui.shouye.signin

import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.service.StandInService
import com.jallarix.common.widget.SwipePageRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The points history, gains and spending, paged by 10. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class IntegralRecordTest {
    @Test
    fun bothTabsLoadAndPageWithTheirSigns() {
        val patient = signIn()
        StandInService.state.apply {
            val p = patients[patient.id]!!
            // Twelve gains of 3 each, more than one page of 10.
            repeat(12) { addPoints(p, 3, "阅读文章", 4) }
            addPoints(p, 30, "兑换孕妇枕", 0, "P1", 1)
        }
        // Gains are counted from the state, so any records the account already had are included in
        // the expected total.
        val gains = StandInService.state.pointRecords.count { it.patient_id == patient.id && it.type == 0 }
        val record = launch(IntegralRecordActivity::class.java)
        val list = record.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
        // Pages of 10: the footer coming into view asks for the next one.
        await { list.adapter!!.itemCount.takeIf { it == gains } }
        assertTrue(texts(record).contains("+3"))
        // No minus signs may show on the gains tab.
        assertTrue(texts(record).none { it.startsWith("-") })

        tap(record, "支出")
        // Switching tabs replaces the list rather than adding to it, so only the one spending
        // remains.
        await { list.adapter!!.itemCount.takeIf { it == 1 } }
        assertTrue(texts(record).containsAll(listOf("兑换孕妇枕", "-30")))

        tap(record, "规则")
        assertNotNull(record.supportFragmentManager.findFragmentByTag("IntegralRoleDialog"))
        // Lets the dialog finish showing before the test ends.
        settle()
    }
}
