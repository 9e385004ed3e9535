/*
 * Shows the patient's circles in a paged, pull-to-refresh list and opens a circle's detail screen
 * when a row is tapped. The refresh and load-more callbacks and join/quit messages set page, then
 * call updateMyCircle, which fetches 10 items for that page. A page 1 answer replaces
 * listMyCircle, and a later page is appended. Whether more remain is decided by comparing the list
 * size with the reported total.
 */
package com.bratalor.app.ui.shequ

import android.content.Intent
import android.os.Bundle
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.bratalor.app.common.EmptyViewFactory
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.MyCicleEntry
import com.bratalor.app.http.Api
import com.pdog.dimension.getDp
import com.jallarix.common.util.GlideRoundTransform
import com.jallarix.common.widget.SwipePageRecyclerView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleListActivity : PatientBaseActivity() {
    /**
     * The same instance is handed to addItem, so updates clear and refill it in place rather than
     * replacing it.
     */
    val listMyCircle = mutableListOf<MyCicleEntry>()
    /**
     * One-based page to fetch next: raised by load-more, reset to 1 by refresh and by join/quit
     * messages, and lowered again when a request fails.
     */
    private var page = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)

        findViewById<TextView>(R.id.toolbarTitle).text = "圈子"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }

        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).apply {
            setPadding(6.getDp(), 0, 6.getDp(), 0)

            // Each row binds from listMyCircle at its position, and the click handler captures
            // that position when the row is bound.
            addItem(1, R.layout.item_circle_simple, listMyCircle) { view, position ->
                view.findViewById<TextView>(R.id.circleName).text =
                    listMyCircle[position].category_name
                Glide.with(this@CircleListActivity).load(listMyCircle[position].image)
                    .apply(RequestOptions.bitmapTransform(GlideRoundTransform(2)))
                    .into(view.findViewById<ImageView>(R.id.circleHeadCover))


                // Every row is marked as joined, and a tap passes isJoined true to the detail
                // screen.
                view.findViewById<CheckedTextView>(R.id.isJoinIn).isChecked = true
                view.findViewById<CheckedTextView>(R.id.isJoinIn).text = "已加入"
                view.setOnClickListener {
                    startActivity(Intent(this.context, CircleDetailActivity::class.java).apply {
                        putExtra("circleId", listMyCircle[position].category_id)
                        putExtra("isJoined", true)
                    })
                }
            }
        }
        (findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)).setEmptyView(
            EmptyViewFactory.getNoResultView(this)
        )

        (findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)).initPage(1, {
            page = 1
            updateMyCircle()
        }, {
            page++
            updateMyCircle()
        })

    }

    /**
     * A join or quit message reloads from page 1, but only when its obj is a List.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        if (msg.what == Msg.MSG_JOIN_QUIT_CIRCLE) {
            if (msg.obj is List<*>) {
                page = 1
                updateMyCircle()
            }
        }
    }

    private fun updateMyCircle() {
        // The page asked for: a refresh may set page back to 1 before this answer comes, and then
        // a later page that answers is not appended.
        val requested = page
        Api.getMyCircleList(LoginManager.patientId(), page, 10, { entry ->
            if (entry != null) {
                // Load-more is allowed only when more than one page of 10 exists, for example a
                // total of 25.
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setLoadMoreEnable(
                    entry.total > 10
                )
                if (requested == 1) {
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
                    listMyCircle.clear()
                    listMyCircle.addAll(entry.list)
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                } else if (requested == page) {
                    listMyCircle.addAll(entry.list)
                    if (listMyCircle.size < entry.total) {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).stopLoadingMore()
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                    } else {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).onNoMore("")
                    }
                }
            }
        }, {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
        })
    }
}
