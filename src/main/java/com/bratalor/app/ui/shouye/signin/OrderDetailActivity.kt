/*
 * Shows one product in a paged list: a header row filled once the detail call returns, then one
 * row per picture URL. product stays null until then, so the header binds nothing and exchange
 * does nothing before the load. The coin check runs on the server on each tap, and the product
 * reaches the count dialog as a Parcelable.
 */
package com.bratalor.app.ui.shouye.signin

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.ProductDetailEntry
import com.bratalor.app.http.Api
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.widget.SwipePageRecyclerView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 商品详情: the product of the "productId" extra with its pictures. "兑换" checks the patient's
 * coins and opens SelectOrderCountDialog, which goes on to ConfirmOrderActivity.
 */
class OrderDetailActivity : PatientBaseActivity() {

    private var product: ProductDetailEntry? = null
    /**
     * The image section is given this same list instance, so it is cleared and refilled in place
     * rather than replaced.
     */
    private val listImage = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)
        findViewById<TextView>(R.id.toolbarTitle).text = "商品详情"
        findViewById<TextView>(R.id.toolbarSubtitle).text = "兑换"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbarSubtitle).setOnClickListener { exchange() }

        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).addItem(1, R.layout.item_order2, listOf(1)) { v, _ ->
            product?.let {
                Glide.with(this).load(it.first_img).into(v.findViewById<ImageView>(R.id.orderCover))
                v.findViewById<TextView>(R.id.orderName).text = it.product_name
                v.findViewById<TextView>(R.id.orderIntegral).text = "${it.intergral}孕币 "
                v.findViewById<TextView>(R.id.orderCash).text = "+ ¥" + it.cash
                // Hides the cash line when cash parses to zero, so a coins-only product shows only
                // its coin price. For example, "0.00" gives GONE and "12.5" gives VISIBLE.
                v.findViewById<TextView>(R.id.orderCash).visibility = if (it.cash.toFloat() == 0.0f) View.GONE else View.VISIBLE
            }
        }
        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).addItem(1, R.layout.item_question_image, listImage) { v, p ->
            Glide.with(this).load(listImage[p]).into(v.findViewById<ImageView>(R.id.questionImage))
        }
        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).initPage(1)

        // A missing extra asks for product 0. A null result leaves the page as it is.
        Api.getProductDetail(intent.getIntExtra("productId", 0)) {
            it?.let {
                product = it
                listImage.clear()
                // Splits on both ';' and ',' and drops empty parts, so "a.jpg;b.jpg," gives two
                // images.
                listImage.addAll(it.list_img.split(";", ",").filter { url -> url.isNotEmpty() })
                // One refresh redraws both the header row and the image rows.
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
            }
        }
    }

    /**
     * Opens the count dialog only when the coins cover one piece; otherwise says they do not.
     */
    private fun exchange() {
        val p = product ?: return
        // p is captured before the call, so the dialog gets the product as it was at tap time.
        Api.isIntegralEnough(LoginManager.patientId(), p.id, 1) {
            if (it) {
                SelectOrderCountDialog().apply {
                    arguments = Bundle().apply { putParcelable("product", p) }
                }.show(supportFragmentManager, "SelectOrderCountDialog")
            } else {
                ToastUtil.showToast(this, "孕币不足")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        // "继续兑换" on the success page: back to the exchange list this page was opened from.
        if (msg.what == Msg.MSG_BACK_TO_EXCHANGE) finish()
    }
}
