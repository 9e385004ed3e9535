package com.bratalor.app.ui.shouye

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.next
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.entry.CategoryEntry
import com.bratalor.app.http.Api
import com.jallarix.common.widget.PageRecyclerView
import com.jallarix.common.widget.SwipePageRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Doctors by category and by the city picked from assets/cities.json. */
@RunWith(RobolectricTestRunner::class)
class DoctorListTest {

    private fun layout() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun row(rv: RecyclerView, pos: Int): View {
        rv.scrollToPosition(pos)
        layout()
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    @Test
    fun theCityPickedAndTheCategoryFilterTheDoctors() {
        signIn()
        var categories: List<CategoryEntry>? = null
        Api.getCategoryList("doctor_category") { categories = it }
        val all = await { categories }.toTypedArray()
        // the first category, as a tap on the home feed sends it
        val list = launch(DoctorListActivity::class.java) { putExtra("categoryList", all); putExtra("currentCategory", 1) }
        val header: RecyclerView = list.findViewById<PageRecyclerView>(R.id.pageRecyclerView)
        assertTrue(texts(row(header, 0)).contains(all[0].name))
        row(header, 0).findViewById<View>(R.id.place).performClick()
        val city = next(list) as SelectCityActivity
        row(city.findViewById<PageRecyclerView>(R.id.leftRecyclerView), 0).findViewById<View>(R.id.city).performClick()
        row(city.findViewById<PageRecyclerView>(R.id.rightRecyclerView), 0).findViewById<View>(R.id.city2).performClick()
        assertTrue(city.isFinishing)
        val bottom = list.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerViewBottom)
        await { bottom.adapter.itemCount.takeIf { it > 0 } }
        assertEquals("北京市", texts(row(header, 0)).first())
        // 北京 holds doctors of categories 1 and 3; the first category keeps one of them
        assertEquals(1, bottom.adapter.itemCount)
        row(bottom.recyclerView, 0).performClick()
        assertEquals(DoctorTeamActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }
}
