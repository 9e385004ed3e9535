/*
 * Shows the signed-in patient's orders in a paged list with pull-to-refresh, and each row opens a
 * detail screen. onCreate binds rows from listOrder and wires refresh and load-more to adjust page
 * before calling updateOrderList. updateOrderList fetches ten orders for the current page and, on
 * page 1, replaces listOrder; on later pages it appends to it. The row binder and the fetch
 * callbacks share page and listOrder, so rows show whatever the latest response stored.
 */
package com.bratalor.app.ui.wode

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bratalor.app.R
import com.bratalor.app.common.EmptyViewFactory
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.OrderEntry
import com.bratalor.app.http.Api
import com.vise.log.ViseLog
import com.jallarix.common.widget.SwipePageRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyOrderActivity : PatientBaseActivity() {

    /**
     * Backing data for the recycler; the binder reads it by position, so fetches clear and refill
     * it or append to it rather than assigning a new list.
     */
    private val listOrder = mutableListOf<OrderEntry>()
    /**
     * One-based page number sent with each request; refresh resets it to 1 and load-more
     * increments it before fetching.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)
        findViewById<TextView>(R.id.toolbarTitle).text = "我的兑换"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""

        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }

        val swipePageRecyclerView = findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
        // Row binder, called with the row view and its position in listOrder.
        swipePageRecyclerView.addItem(1, R.layout.item_order_my, listOrder) { v, i ->
            val entry = listOrder[i]
            Glide.with(this@MyOrderActivity).load(entry.first_img).into(v.findViewById<ImageView>(R.id.orderCover))
            v.findViewById<TextView>(R.id.orderName).text = entry.product_name
            v.findViewById<TextView>(R.id.orderIntegral).text = "${entry.intergral}孕币 "
            v.findViewById<TextView>(R.id.orderCash).text = "+ ¥${entry.cash}"
            // Cash is parsed only to hide its label when zero, so an entry with cash "0.00" shows
            // just the coin amount.
            v.findViewById<TextView>(R.id.orderCash).visibility = if (entry.cash.toFloat() == 0f) View.GONE else View.VISIBLE
            v.findViewById<TextView>(R.id.orderNum).visibility = View.GONE
            v.findViewById<TextView>(R.id.orderTime).text = entry.created_at

            v.setOnClickListener {
                startActivity(Intent(this@MyOrderActivity, MyOrderDetailActivity::class.java).apply {
                    // The detail screen gets the order's order_sn under the key "orderNum".
                    putExtra("orderNum", entry.order_sn)
                })
            }
            // Status 1 and 2 get the primary colour with the themed outline, 3 and 0 get the
            // subdued colour with the gray outline, and any other value sets no label.
            when (entry.order_status) {
                1 -> {
                    v.findViewById<TextView>(R.id.orderState).text = "待发货"
                    v.findViewById<TextView>(R.id.orderState).setTextColor(swipePageRecyclerView.resources.getColor(R.color.colorPrimary, theme))
                    v.findViewById<TextView>(R.id.orderState).setBackgroundResource(R.drawable.bg_theme_round_stroke)
                }
                2 -> {
                    v.findViewById<TextView>(R.id.orderState).text = "已发货"
                    v.findViewById<TextView>(R.id.orderState).setTextColor(swipePageRecyclerView.resources.getColor(R.color.colorPrimary, theme))
                    v.findViewById<TextView>(R.id.orderState).setBackgroundResource(R.drawable.bg_theme_round_stroke)
                }
                3 -> {
                    v.findViewById<TextView>(R.id.orderState).text = "已完成"
                    v.findViewById<TextView>(R.id.orderState).setTextColor(swipePageRecyclerView.resources.getColor(R.color.colorTextSub, theme))
                    v.findViewById<TextView>(R.id.orderState).setBackgroundResource(R.drawable.bg_gray_round_stroke2)
                }
                0 -> {
                    v.findViewById<TextView>(R.id.orderState).text = "未支付的"
                    v.findViewById<TextView>(R.id.orderState).setTextColor(swipePageRecyclerView.resources.getColor(R.color.colorTextSub, theme))
                    v.findViewById<TextView>(R.id.orderState).setBackgroundResource(R.drawable.bg_gray_round_stroke2)
                }
            }
        }
        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                .setEmptyView(EmptyViewFactory.getNoOrderView(this@MyOrderActivity))
        // The first callback handles pull-to-refresh and the second handles load-more.
        swipePageRecyclerView.initPage(1, {
            page = 1
            updateOrderList()
        }, {
            page++
            updateOrderList()
        })
    }

    private fun updateOrderList() {
        // Page size is fixed at 10 and must match the thresholds used below.
        Api.getOrderList(LoginManager.patientId(), page, 10, {
            it?.also { e ->
                ViseLog.d(e.list)
                // Load-more is enabled only when the total exceeds one page, so a total of 8
                // disables it and 25 enables it.
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setLoadMoreEnable(e.total > 10)
                if (page == 1) {
                    // complete() ends the refresh indicator before the list is replaced and
                    // redrawn.
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
                    listOrder.clear()
                    listOrder.addAll(e.list)
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                } else {
                    listOrder.addAll(e.list)
                    // When the appended count reaches the server total, for example 20 of 20,
                    // onNoMore ends paging. Otherwise the spinner stops and the list redraws.
                    if (listOrder.size >= e.total) {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).onNoMore("")
                    } else {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).stopLoadingMore()
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                    }
                }
            }
        }, {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
        })
    }

    /**
     * Receives Msg events on the main thread; the body takes no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }
}
