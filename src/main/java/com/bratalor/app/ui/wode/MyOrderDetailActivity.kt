/*
 * Shows one exchange order. The order number from the launching intent is sent to
 * Api.getOrderDetail, and the returned entry is kept in orderDetailEntry. The page list gets two
 * single-row sections: a product card and an order summary. Their binders read that field and bind
 * nothing while it is still null. When the reply arrives, the list is told its data changed, so
 * both rows bind again with the loaded values.
 */
package com.bratalor.app.ui.wode

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.OrderDetailEntry
import com.bratalor.app.http.Api
import kotlinx.android.synthetic.main.layout_common.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyOrderDetailActivity : PatientBaseActivity() {
    private var orderNum = ""
    /**
     * Null until the detail request returns a non-null entry, and both row binders skip all
     * binding while it stays null.
     */
    var orderDetailEntry: OrderDetailEntry? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)
        toolbarTitle.text = "我的兑换"
        toolbarSubtitle.text = ""
        toolbarBack.setOnClickListener {
            finish()
        }

        orderNum = intent.getStringExtra("orderNum")
        // A null reply leaves the field and the list unchanged, so the rows keep their layout
        // defaults.
        Api.getOrderDetail(orderNum) {
            if (it != null) {
                orderDetailEntry = it
                pageRecyclerView.notifyDataSetChanged()
            }
        }

        pageRecyclerView.apply {
            // listOf(1) gives this section exactly one row, and the item value is ignored because
            // all data comes from orderDetailEntry.
            addItem(1, R.layout.item_order_my, listOf(1)) { view, _ ->
                orderDetailEntry?.let {
                    Glide.with(this@MyOrderDetailActivity).load(it.first_img).into(view.findViewById<ImageView>(R.id.orderCover))
                    view.findViewById<TextView>(R.id.orderName).text = it.product_name
                    view.findViewById<TextView>(R.id.orderIntegral).text = "${it.intergral}孕币 "
                    view.findViewById<TextView>(R.id.orderCash).text = "+ ¥${it.cash}"
                    // The cash line is hidden when cash converts to zero; for example "0.00" gives
                    // 0f, so a points-only order shows just its points.
                    view.findViewById<TextView>(R.id.orderCash).visibility = if (it.cash.toFloat() == 0f) View.GONE else View.VISIBLE
                    view.findViewById<TextView>(R.id.orderNum).text = "X${it.numbers}"
                    view.findViewById<TextView>(R.id.orderTime).text = it.created_at
                    // Statuses 0 and 3 get the secondary text colour with a grey outline, while 1
                    // and 2 get the primary colour with a theme outline. Any other value leaves
                    // the badge as the layout defines it.
                    when (it.order_status) {
                        0 -> {
                            view.findViewById<TextView>(R.id.orderState).text = "未支付的"
                            view.findViewById<TextView>(R.id.orderState).setTextColor(resources.getColor(R.color.colorTextSub, theme))
                            view.findViewById<TextView>(R.id.orderState).setBackgroundResource(R.drawable.bg_gray_round_stroke2)
                        }
                        1 -> {
                            view.findViewById<TextView>(R.id.orderState).text = "待发货"
                            view.findViewById<TextView>(R.id.orderState).setTextColor(resources.getColor(R.color.colorPrimary, theme))
                            view.findViewById<TextView>(R.id.orderState).setBackgroundResource(R.drawable.bg_theme_round_stroke)
                        }
                        2 -> {
                            view.findViewById<TextView>(R.id.orderState).text = "已发货"
                            view.findViewById<TextView>(R.id.orderState).setTextColor(resources.getColor(R.color.colorPrimary, theme))
                            view.findViewById<TextView>(R.id.orderState).setBackgroundResource(R.drawable.bg_theme_round_stroke)
                        }
                        3 -> {
                            view.findViewById<TextView>(R.id.orderState).text = "已完成"
                            view.findViewById<TextView>(R.id.orderState).setTextColor(resources.getColor(R.color.colorTextSub, theme))
                            view.findViewById<TextView>(R.id.orderState).setBackgroundResource(R.drawable.bg_gray_round_stroke2)
                        }
                    }
                }
            }

            // A second single-row section holds the order number, time, amounts and, once shipped,
            // the courier details.
            addItem(1, R.layout.page_my_order_detail, listOf(1)) { view, _ ->
                orderDetailEntry?.let {
                    view.findViewById<TextView>(R.id.orderNumber).text = it.order_sn
                    view.findViewById<TextView>(R.id.orderTime).text = it.created_at
                    view.findViewById<TextView>(R.id.orderPrice).text = "¥${it.order_amount}"
                    view.findViewById<TextView>(R.id.orderIntegral).text = "${it.order_integral}"
                    view.findViewById<TextView>(R.id.orderPriceReal).text = "¥${it.pay_amount}"
                    // The courier block and its spacer are made visible only for statuses 2 and 3.
                    // For other statuses this binder does not touch their visibility, so they stay
                    // as the layout sets them.
                    if (it.order_status == 2||it.order_status == 3) {
                        view.findViewById<View>(R.id.space).visibility = View.VISIBLE
                        view.findViewById<RelativeLayout>(R.id.postInfo).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.postName).text = it.express_company
                        view.findViewById<TextView>(R.id.postNum).text = "快递单号：${it.express_number}"
                    }
                }
            }

            initPage(1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }
}
