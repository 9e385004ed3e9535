/*
 * Checks the doctor list screen: the header recycler holds the place and category controls, and
 * the bottom paged list holds the doctors. The first test fetches the categories through Api,
 * picks a city in SelectCityActivity and checks the filtered result. The second test adds doctors
 * to StandInService.state so the list spans two pages. It points ApiClient at a MockWebServer that
 * fails once, and checks that the lost page loads on a later scroll. row() and layout() stand in
 * for a finger: RecyclerView binds only rows near the viewport, so each row is scrolled to and
 * laid out before it is read.
 */
package com.bratalor.app.ui.shouye

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.app
import com.bratalor.service.Host.settle
import com.bratalor.service.SeedDoctor
import com.bratalor.service.StandInService
import com.jallarix.common.http.ApiClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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

    /**
     * Three 50 ms idles of the main looper let a scroll, the layout pass it causes and any posts
     * that layout queues all run.
     */
    private fun layout() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun row(rv: RecyclerView, pos: Int): View {
        // Scrolling first is required, because findViewHolderForAdapterPosition returns null for
        // rows that are not bound. The !! then fails the test with a clear error.
        rv.scrollToPosition(pos)
        layout()
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    @Test
    fun theCityPickedAndTheCategoryFilterTheDoctors() {
        signIn()
        var categories: List<CategoryEntry>? = null
        Api.getCategoryList("doctor_category") { categories = it }
        // await waits for the callback to fill categories. The array form matches how the activity
        // expects the extra.
        val all = await { categories }.toTypedArray()
        // the first category, as a tap on the home feed sends it
        val list = launch(DoctorListActivity::class.java) { putExtra("categoryList", all); putExtra("currentCategory", 1) }
        val header: RecyclerView = list.findViewById<PageRecyclerView>(R.id.pageRecyclerView)
        // Before any city is picked, the header's first row shows the current category's name.
        assertTrue(texts(row(header, 0)).contains(all[0].name))
        row(header, 0).findViewById<View>(R.id.place).performClick()
        val city = next(list) as SelectCityActivity
        // The left list picks the first province and the right list then picks its first city. The
        // assertions below show that this is 北京市.
        row(city.findViewById<PageRecyclerView>(R.id.leftRecyclerView), 0).findViewById<View>(R.id.city).performClick()
        row(city.findViewById<PageRecyclerView>(R.id.rightRecyclerView), 0).findViewById<View>(R.id.city2).performClick()
        // Choosing a city ends the picker, which returns to the list.
        assertTrue(city.isFinishing)
        val bottom = list.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerViewBottom)
        // The list reloads for the new city, so wait until it has rows again.
        await { bottom.adapter.itemCount.takeIf { it > 0 } }
        assertEquals("北京市", texts(row(header, 0)).first())
        // 北京 holds doctors of categories 1 and 3; the first category keeps one of them
        assertEquals(1, bottom.adapter.itemCount)
        row(bottom.recyclerView, 0).performClick()
        // Tapping a doctor row opens that doctor's team page.
        assertEquals(DoctorTeamActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFailedPageComesOnTheNextLoadAndAnotherCategoryStartsAtItsFirstPage() {
        signIn()
        // 12 doctors in 上海, where the list starts: 11 of 生殖中心, one of 男科
        val gson = com.google.gson.Gson()
        // The unchecked cast lets the test append doctors to the seeded list.
        @Suppress("UNCHECKED_CAST") val doctors = StandInService.state.doctors as MutableList<SeedDoctor>
        // A JSON copy of the first seeded doctor, moved to city_code 3101, serves as a template
        // for the added doctors.
        val copy = gson.toJsonTree(doctors[0]).asJsonObject.apply { addProperty("city_code", "3101") }
        // Creates ids 100 to 111. When it is 11 the doctor gets category 3, so 11 doctors land in
        // category 1 and one in category 3.
        repeat(12) { copy.addProperty("id", 100 + it); copy.addProperty("category_id", if (it == 11) 3 else 1); doctors.add(gson.fromJson(copy, SeedDoctor::class.java)) }
        var categories: List<CategoryEntry>? = null
        Api.getCategoryList("doctor_category") { categories = it }
        // No currentCategory extra is passed here.
        val list = launch(DoctorListActivity::class.java) { putExtra("categoryList", await { categories }.toTypedArray()) }
        val bottom = list.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerViewBottom)
        // The first page holds 10 of the 11 doctors that match.
        await { bottom.adapter.itemCount.takeIf { it == 10 } }
        // the second page fails once
        val failing = MockWebServer().apply { enqueue(MockResponse().setResponseCode(500)); start() }
        // setProperty returns the previous host, which is kept so it can be restored below.
        val host = System.setProperty(ApiClient.HOST_SETTING, failing.url("/").toString())
        // Position 10 is the footer, and bringing it into view asks for page two.
        row(bottom.recyclerView, 10)
        // Exactly one request must reach the failing server before the real host comes back.
        await { failing.requestCount.takeIf { it == 1 } }
        // Lets the failed response be handled before the host is switched back, so the failure is
        // not answered by the working host.
        settle(200)
        System.setProperty(ApiClient.HOST_SETTING, host)
        failing.shutdown()
        // up to the top and down to the footer again, as a finger does
        repeat(20) { bottom.recyclerView.scrollBy(0, -200) }
        // Each await pass scrolls back to the footer until the retried page adds the last 2 rows,
        // giving 10 + 2 = 12.
        await { row(bottom.recyclerView, 10); bottom.adapter.itemCount.takeIf { it == 12 } }
        // 男科 from the popup: its first page, alone
        row(list.findViewById<PageRecyclerView>(R.id.pageRecyclerView), 0).findViewById<View>(R.id.category).performClick()
        // Position 3 in the popup's list is the 男科 category.
        row(shadowOf(app).latestPopupWindow.contentView.findViewById<PageRecyclerView>(R.id.listRecyclerView), 3).performClick()
        // A single row shows the list restarted at the first page for the new category, instead of
        // adding to the 12 already loaded.
        await { bottom.adapter.itemCount.takeIf { it == 1 } }
    }
}
