/*
 * Checkout screen for a paid article. onCreate reads the article id, doctor id, price and type
 * from the intent. It sends them with the patient id to getArticlePayMore, then passes the string
 * that call returns to getArticlePayDetail. The loaded detail fills a header row; a second row
 * lets the user pick the payment channel, which is kept in currentPay. The pay button fetches
 * channel-specific pay data from Api, stores it in wxPayResult or aliPayResult, and only then
 * calls pay(), which hands it to RxPay. On success the screen opens ConsultSuccessActivity, posts
 * MSG_BACK_TO_ARTICLE and finishes.
 */
package com.bratalor.app.ui.neirong

import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cuieney.rxpay_annotation.WX
import com.cuieney.sdk.rxpay.RxPay
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.ALiPayResultDataEntry
import com.bratalor.app.entry.ArticlePayDetailEntry
import com.bratalor.app.entry.WXPayResultDataEntry
import com.bratalor.app.entry.request.ArticlePayBody
import com.bratalor.app.entry.request.ArticlePayMoreBody
import com.bratalor.app.http.Api
import com.bratalor.app.ui.shouye.ConsultSuccessActivity
import com.vise.log.ViseLog
import com.jallarix.common.util.AntiShakeUtils
import com.jallarix.common.util.GlideRoundTransform
import kotlinx.android.synthetic.main.activity_confirm_order.*
import kotlinx.android.synthetic.main.item_article_pay_head.view.*
import kotlinx.android.synthetic.main.item_pay_select.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

@WX(packageName = "com.bratalor.app")
class ConfirmArticleOrderActivity : PatientBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_order)
        toolbarTitle.text = "收银台"
        toolbarSubtitle.text = ""
        toolbarBack.setOnClickListener { finish() }
        // Missing int extras fall back to 0 and are still sent to the server as-is.
        articleId = intent.getIntExtra("articleId", 0)
        doctorId = intent.getIntExtra("doctorId", 0)
        price = intent.getStringExtra("price")
        type = intent.getIntExtra("type", 0)
        payInfo.text = "合计： ¥$price"
        // The detail request runs only inside the first callback, so it always follows it; a null
        // result is replaced by "" and the detail is still requested.
        Api.getArticlePayMore(ArticlePayMoreBody(articleId, doctorId, LoginManager.patientId(), price, type)) {
            Api.getArticlePayDetail(LoginManager.patientId(), it ?: "") {
                if (it != null) {
                    articlePayDetail = it
                    // The header binder draws nothing while articlePayDetail is null, so the row
                    // is notified again here once the detail has arrived.
                    pageRecyclerView.notifyItemChanged(0, 0, null)
                }
            }
        }
        // The header fields are read from articlePayDetail at bind time, not captured, so a later
        // rebind shows whatever detail is current.
        pageRecyclerView.addItem(1, R.layout.item_article_pay_head, listOf(1),
                { view, pos ->
                    articlePayDetail?.let {
                        Glide.with(this@ConfirmArticleOrderActivity).load(it.img_cover).apply(
                                RequestOptions.bitmapTransform(GlideRoundTransform(4)))
                                .into(view.icon)
                        view.title.text = it.title
                        view.content.text = it.sub_content
                        view.orderNum.text = it.order_sn
                        view.price.text = "¥" + it.price
                        view.isPaid.text = it.order_name
                    }
                })
        // The selected state of both buttons is derived from currentPay. A tap changes currentPay
        // and notifies this row with payload true, which the partial binder below handles.
        pageRecyclerView.addItem(1, R.layout.item_pay_select, listOf(1),
                { view, pos ->
                    view.payByZhiFuBao.isSelected = currentPay == 2
                    view.payByWeiXin.isSelected = currentPay == 1
                    view.payByZhiFuBao.setOnClickListener {
                        currentPay = 2
                        pageRecyclerView.notifyItemRangeChanged(1, 0, 1, true)
                    }
                    view.payByWeiXin.setOnClickListener {
                        currentPay = 1
                        pageRecyclerView.notifyItemRangeChanged(1, 0, 1, true)
                    }
                }, { view, pos, payload ->
            if (payload is Boolean) {
                view.payByZhiFuBao.isSelected = currentPay == 2
                view.payByWeiXin.isSelected = currentPay == 1
            }
        })
        // Called after both rows are added, so the page is built with the header first and the
        // picker second.
        pageRecyclerView.initPage(1)
        payNow.setOnClickListener {
            // Repeated taps that AntiShakeUtils rejects are ignored, which avoids duplicate
            // payment requests.
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener

            // Paying needs the loaded detail for order_sn and price; a tap before it arrives does
            // nothing.
            articlePayDetail?.let { articlePayDetail ->
                if (currentPay == 1) {
                    Api.goToWXPayArticle(ArticlePayBody(articleId, articlePayDetail.order_sn
                            , LoginManager.patientId(), currentPay, articlePayDetail.price)) {
                        if (it != null) {
                            ViseLog.d(it)
                            // pay() reads this field instead of taking it as an argument, so it
                            // must be stored before the call.
                            wxPayResult = it.payData
                            pay(1)
                        }
                    }
                } else {
                    Api.goToALiPayArticle(ArticlePayBody(articleId, articlePayDetail.order_sn
                            , LoginManager.patientId(), currentPay, articlePayDetail.price)) {
                        if (it != null) {
                            ViseLog.d(it)
                            aliPayResult = it.payData
                            pay(2)
                        }
                    }
                }
            }
        }
    }

    private var articleId = 0
    private var doctorId = 0
    private var type = 0
    private var price = ""
    /**
     * Only 1 and 2 are ever set. The pay button treats anything but 1 as Alipay and hands pay()
     * the channel it asked with (1 or 2), so a later pick does not change it.
     */
    private var currentPay = 2//1微信支付 2支付宝支付
    private var wxPayResult: WXPayResultDataEntry? = null
    private var aliPayResult: ALiPayResultDataEntry? = null
    private var articlePayDetail: ArticlePayDetailEntry? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }

    /**
     * payType 2 uses Alipay and any other value uses WeChat. A null stored result is replaced by
     * an entry built from empty strings, so a request is still made.
     */
    fun pay(payType: Int) {
        val pay = RxPay(this)
        val payRequest =
                if (payType == 2) {
                    pay.requestAlipay(
                            (aliPayResult ?: ALiPayResultDataEntry("")).body)
                } else {
                    (wxPayResult ?: WXPayResultDataEntry("", "", "", "", "", "", "")).let {
                        val js =
                                JSONObject()
                        // Maps the server's WeChat fields onto the JSON keys passed to
                        // requestWXpay, e.g. noncestr becomes nonceStr.
                        js.put("nonceStr", it.noncestr)
                        js.put("partnerId", it.partnerid)
                        js.put("packageValue", it.`package`)
                        js.put("prepayId", it.prepayid)
                        js.put("sign", it.sign)
                        js.put("timeStamp", it.timestamp)
                        pay.requestWXpay(js.toString())
                    }
                }
        // Only a true result moves on. A false result does nothing, and an error is only logged,
        // so the user stays on this screen.
        payRequest
                .subscribe({
                    if (it) {
                        val intent = Intent(this@ConfirmArticleOrderActivity, ConsultSuccessActivity::class.java)
                        // type 4 is passed to ConsultSuccessActivity as the success-page type.
                        intent.putExtra("type", 4)
                        startActivity(intent)
                        EventBus.getDefault().post(Msg(Msg.MSG_BACK_TO_ARTICLE))
                        finish()
                    }
                }) { ViseLog.d(it.message) }
    }
}
