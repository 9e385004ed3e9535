package com.jallarix.common.widget

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.jallarix.common.widget.footerView.SimpleFooterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SwipeRecyclerViewTest {

    private val rows = mutableListOf<String>()
    private var refreshes = 0
    private var loads = 0

    private val adapter = object : RecyclerView.Adapter<VH>() {
        override fun getItemCount() = rows.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                VH(TextView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(-1, 40) })
        override fun onBindViewHolder(holder: VH, position: Int) {
            (holder.v as TextView).text = rows[position]
        }
    }

    /** Set up in the order SwipePageRecyclerView.initPage uses. */
    private fun attach(refresh: Boolean): SwipeRecyclerView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = SwipeRecyclerView(activity)
        activity.setContentView(view)
        view.recyclerView.layoutManager = LinearLayoutManager(activity)
        view.isLoadMoreEnable = true
        view.setOnLoadListener(object : SwipeRecyclerView.OnLoadListener {
            override fun onRefresh() { refreshes++ }
            override fun onLoadMore() { loads++ }
        })
        view.refreshing = refresh
        view.adapter = adapter
        idle()
        return view
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun page(from: Int) = (from until from + 3).map { "row $it" }

    private fun texts(view: SwipeRecyclerView) =
            (0 until view.recyclerView.childCount).map { (view.recyclerView.getChildAt(it) as TextView).text.toString() }

    @Test
    fun refreshingIsTheFirstLoadAndHoldsBackLoadMoreUntilComplete() {
        val view = attach(true)
        assertEquals(1, refreshes)
        assertTrue(view.refreshing)
        assertEquals(0, loads) // the empty list's footer is in view, but a refresh is under way
        rows.addAll(page(0))
        view.complete()
        adapter.notifyDataSetChanged()
        idle()
        assertEquals(1, loads)
    }

    @Test
    fun loadMoreFiresByItselfOnceWhileLoadingAndAgainAfterStop() {
        val view = attach(false)
        assertEquals(1, loads) // a list with refresh off gets its first page this way
        adapter.notifyDataSetChanged()
        idle()
        assertEquals(1, loads)

        rows.addAll(page(0))
        view.stopLoadingMore()
        adapter.notifyDataSetChanged()
        idle()
        assertEquals(2, loads) // the footer is still in view
        assertEquals(page(0) + "加载中...", texts(view))
    }

    @Test
    fun onNoMoreShowsTheLastPageAndStopsLoading() {
        val view = attach(false)
        rows.addAll(page(0))
        view.onNoMore("没有更多了")
        idle()
        assertEquals(page(0) + "没有更多了", texts(view))
        assertTrue(view.recyclerView.getChildAt(3) is SimpleFooterView)
        assertEquals(1, loads)

        view.setLoadMoreEnable(false)
        idle()
        assertEquals(page(0), texts(view))
    }
}
