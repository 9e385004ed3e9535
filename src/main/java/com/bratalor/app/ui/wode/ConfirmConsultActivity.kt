/*
 * Runs the checkout for a consultation question. It loads the question detail to show the price
 * and doctor name, lets the user pick Alipay or WeChat Pay, asks the server for a payment order,
 * then hands that order to RxPay. The list holds two rows: a head row filled from questionDetail
 * and a selection row drawn from currentPay. Each server callback stores its order in wxPayResult
 * or aliPayResult before calling pay(), which reads that field rather than taking the order as an
 * argument. A successful payment posts a state-change Msg, opens ConsultSuccessActivity and closes
 * this screen.
 */
package com.bratalor.app.ui.wode

import android.content.Intent
import android.os.Bundle
import com.cuieney.rxpay_annotation.WX
import com.cuieney.sdk.rxpay.RxPay
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.ALiPayResultDataEntry
import com.bratalor.app.entry.QuestionDetailEntry
import com.bratalor.app.entry.WXPayResultDataEntry
import com.bratalor.app.entry.request.ConsultPayBody
import com.bratalor.app.http.Api
import com.bratalor.app.ui.shouye.ConsultSuccessActivity
import com.vise.log.ViseLog
import com.jallarix.common.util.AntiShakeUtils
import com.jallarix.common.widget.PageRecyclerView
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_confirm_order.*
import kotlinx.android.synthetic.main.item_consult_pay_head.view.*
import kotlinx.android.synthetic.main.item_pay_select.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

@WX(packageName = "com.bratalor.app")
class ConfirmConsultActivity : PatientBaseActivity() {
    private var questionDetail: QuestionDetailEntry? = null
    private var questionId = 0
    // 2: Alipay, 1: WeChat Pay
    private var currentPay = 2
    private var wxPayResult: WXPayResultDataEntry? = null
    private var aliPayResult: ALiPayResultDataEntry? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_order)
        toolbarTitle.text = "收银台"
        toolbarSubtitle.text = ""
        toolbarBack.setOnClickListener { finish() }

        // A missing extra gives 0, and that 0 is then used both for the detail request and for
        // every payment body.
        questionId = intent.getIntExtra("questionId", 0)
        // On a null response questionDetail stays null, so the price text is never set and the
        // head row stays blank.
        Api.getQuestionDetail(questionId) {
            if (it == null) {
                return@getQuestionDetail
            }
            questionDetail = it
            payInfo.text = "合计： ¥" + it.price
            // The head binder returns early while questionDetail is null, so this refresh is what
            // fills in the doctor name once the detail has arrived.
            pageRecyclerView.notifyItemChanged(0, 0, null)
        }
        pageRecyclerView.addItem(1,
                R.layout.item_consult_pay_head,
                listOf(1),
                { view, _ ->
                    val detail = questionDetail ?: return@addItem
                    view.docName.text = detail.doctor_name
                })
        pageRecyclerView.addItem(1, R.layout.item_pay_select, listOf(1),
                { view, _ ->
                    view.payByZhiFuBao.isSelected = currentPay == 2
                    view.payByWeiXin.isSelected = currentPay == 1
                    view.payByZhiFuBao.setOnClickListener {
                        currentPay = 2
                        // Passes true as the payload so the selection row goes through the partial
                        // binder below instead of a full rebind.
                        pageRecyclerView.notifyItemRangeChanged(1, 0, 1, true)
                    }
                    view.payByWeiXin.setOnClickListener {
                        currentPay = 1
                        pageRecyclerView.notifyItemRangeChanged(1, 0, 1, true)
                    }
                }, { view, _, any ->
            if (any is Boolean) {
                // This runs only for a Boolean payload, which only the click handlers send. It
                // redraws the two selected states without setting the click listeners again.
                view.payByZhiFuBao.isSelected = currentPay == 2
                view.payByWeiXin.isSelected = currentPay == 1
            }
        }, null, null)
        pageRecyclerView.initPage(1)
        payNow.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener
            // currentPay is only ever set to 1 or 2, so every other case here is the Alipay route.
            if (currentPay == 1) {
                val body = ConsultPayBody(questionId, currentPay)
                ViseLog.d(body)
                Api.goToWXPayConsult(body) {
                    if (it == null) {
                        return@goToWXPayConsult
                    }
                    ViseLog.d(it)
                    // This must be stored before pay(1), because pay reads the order from this
                    // field.
                    wxPayResult = it.payData
                    pay(1)
                }
            } else {
                Api.goToALiPayConsult(ConsultPayBody(questionId, currentPay)) {
                    if (it == null) {
                        return@goToALiPayConsult
                    }
                    ViseLog.d(it)
                    aliPayResult = it.payData
                    pay(2)
                }
            }
        }

    }

    /**
     * Picks Alipay or WeChat Pay from payType, the choice the payment was asked with, and reads
     * the matching result. If that result is still null, an entry of empty strings is sent.
     */
    fun pay(payType: Int) {
        val rxPay = RxPay(this)
        // A payType of 2 selects Alipay, and any other value takes the WeChat branch.
        val task: Flowable<Boolean> = if (payType == 2) {
            val body =
                    aliPayResult ?: ALiPayResultDataEntry("")
            rxPay.requestAlipay(body.body)
        } else {
            val orderInfo = wxPayResult
                    ?: WXPayResultDataEntry("", "", "", "", "", "", "")
            // The lowercase field names from the server order are copied into the camel-case JSON
            // keys that are passed to requestWXpay.
            rxPay.requestWXpay(JSONObject().apply {
                put("nonceStr", orderInfo.noncestr)
                put("partnerId", orderInfo.partnerid)
                put("packageValue", orderInfo.`package`)
                put("prepayId", orderInfo.prepayid)
                put("sign", orderInfo.sign)
                put("timeStamp", orderInfo.timestamp)
            }.toString())
        }
        // A false result does nothing, and an error is only logged, so in both cases the user
        // stays on the checkout screen and can try again.
        task.subscribe({
            if (it) {
                // The post carries questionId so that subscribers can refresh that consultation.
                // finish() then removes the checkout, so pressing back from the success screen
                // does not return here.
                EventBus.getDefault().post(Msg(Msg.MSG_CONSULT_STATE_CHANGE, questionId))
                startActivity(Intent(this, ConsultSuccessActivity::class.java).apply {
                    putExtra("id", questionId)
                    putExtra("type", 1)
                })
                finish()
            }
        }, {
            ViseLog.d(it.message)
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }

}
