/*
 * Shows an order confirmation screen for one product passed in the intent, collects a recipient
 * name, phone and address, then creates the order and pays for it. onCreate reads the product and
 * quantity and decides from the product's cash price whether a cash payment is needed. It builds a
 * header row whose text watchers copy the three input fields into activity fields, and adds a
 * payment picker row only when cash is due. The pay button checks those fields, calls
 * Api.createOrder, and then takes one of three payment routes: coins, WeChat or Alipay. The WeChat
 * and Alipay routes store the server's pay data before calling pay(), which reads it; every
 * successful route opens ConsultSuccessActivity, refreshes patient info and finishes.
 */
package com.bratalor.app.ui.shouye.signin

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.bumptech.glide.Glide
import com.cuieney.rxpay_annotation.WX
import com.cuieney.sdk.rxpay.RxPay
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.ALiPayResultDataEntry
import com.bratalor.app.entry.ProductDetailEntry
import com.bratalor.app.entry.WXPayResultDataEntry
import com.bratalor.app.entry.request.CreateOrderBody
import com.bratalor.app.entry.request.PayBody
import com.bratalor.app.http.Api
import com.bratalor.app.ui.shouye.ConsultSuccessActivity
import com.vise.log.ViseLog
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.http.CustomException
import com.jallarix.common.util.AntiShakeUtils
import com.jallarix.common.util.ValidatorUtils
import kotlinx.android.synthetic.main.activity_confirm_order.*
import kotlinx.android.synthetic.main.item_order_pay_head.view.*
import kotlinx.android.synthetic.main.item_pay_select.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

@WX(packageName = "com.bratalor.app")
class ConfirmOrderActivity : PatientBaseActivity() {

    /**
     * Set in onCreate to true when the product's cash price is not zero; it decides whether the
     * total shows a cash part and whether the picker row is added. It stays true when no product
     * arrives.
     */
    private var isNeedPay = true
    private var product: ProductDetailEntry? = null

    /**
     * Filled by the goToWXPay success callback just before pay(1) runs, and by the goToALiPay
     * callback for aliPayResult; pay() reads whichever one matches the type.
     */
    private var wxPayResult: WXPayResultDataEntry? = null
    private var aliPayResult: ALiPayResultDataEntry? = null

    /**
     * Quantity read from the "num" extra, which defaults to 0 when absent; it multiplies the
     * per-unit coin and cash prices in the total and goes into both request bodies.
     */
    var num = 1
    /**
     * 2 selects Alipay and 1 selects WeChat in the picker, and the order's payType hands it to
     * pay(); payType 0 (coins only) is never stored here.
     */
    var currentPay = 2
    /**
     * These three mirror the header row's edit fields through text watchers, so the pay button
     * reads them without touching views, and a rebind writes them back into the fields.
     */
    var patientAddress = ""
    var patientName = ""
    var patientPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_order)

        toolbarTitle.text = "确认订单"
        toolbarSubtitle.text = ""
        toolbarBack.setOnClickListener { finish() }

        // The product may be null, in which case the total and header contents stay unset and the
        // product id sent to the server falls back to 0.
        product = intent.getParcelableExtra("product")
        num = intent.getIntExtra("num", 0)

        product?.run {
            // The cash price is a string compared as a float; for example num 2, intergral 50 and
            // cash "9.9" give a total of 100 coins plus ¥19.8, while cash "0" drops the cash part.
            isNeedPay = (cash.toFloat() != 0F)
            payInfo.text = if (isNeedPay) "合计：${num * this.intergral}孕币    +¥${num * this.cash.toFloat()}"
            else "合计：${num * this.intergral}孕币"
        }

        pageRecyclerView.addItem(
            1, R.layout.item_order_pay_head, listOf(1),
            viewBinder = { v, _ ->
                product?.run {
                    val entry = this
                    v.run {
                        orderIntegral.text = "${entry.intergral}孕币 "
                        orderCash.text = "+ ¥${entry.cash}"
                        // Zero-cash products hide the cash label, matching the coins-only total
                        // above.
                        orderCash.visibility =
                            if (entry.cash.toFloat() == 0F) View.GONE else View.VISIBLE
                        orderNum.text = "X$num"
                        // Restoring the mirrored values keeps the user's input when the row is
                        // bound again.
                        pName.setText(patientName)
                        pPhone.setText(patientPhone)
                        pAddress.setText(patientAddress)
                        Glide.with(this@ConfirmOrderActivity)
                            .load(entry.first_img)
                            .into(orderCover)
                        // Each watcher runs after every edit and copies the full field text, so
                        // the activity fields always hold the latest input.
                        pName.addTextChangedListener(AfterTextChangedWatcher {
                            patientName = pName.text.toString()
                        })
                        pPhone.addTextChangedListener(AfterTextChangedWatcher {
                            patientPhone = pPhone.text.toString()
                        })
                        pAddress.addTextChangedListener(AfterTextChangedWatcher {
                            patientAddress = pAddress.text.toString()
                        })
                    }
                }
            }
        )
        // For coin-only products no picker exists; currentPay keeps its value but is ignored,
        // because the order step forces pay type 0.
        if (isNeedPay)
            pageRecyclerView.addItem(
                1, R.layout.item_pay_select, listOf(1),
                viewBinder = { v, _ ->
                    v.payByZhiFuBao.isSelected = currentPay == 2
                    v.payByWeiXin.isSelected = currentPay == 1

                    v.payByZhiFuBao.setOnClickListener {
                        currentPay = 2
                        // The Boolean payload sends the refresh to viewBinderPayload, which only
                        // updates the selection flags and leaves the click listeners alone.
                        pageRecyclerView.notifyItemRangeChanged(1, 0, 1, payload = true)
                    }
                    v.payByWeiXin.setOnClickListener {
                        currentPay = 1
                        pageRecyclerView.notifyItemRangeChanged(1, 0, 1, payload = true)
                    }
                },
                viewBinderPayload = { v, _, payload ->
                    if (payload is Boolean) {
                        v.payByZhiFuBao.isSelected = currentPay == 2
                        v.payByWeiXin.isSelected = currentPay == 1
                    }
                }
            )

        pageRecyclerView.initPage(1)
        payNow.setOnClickListener {
            // Clicks that AntiShakeUtils reports as invalid are dropped before any check or
            // request.
            if (AntiShakeUtils.isInvalidClick(it)) return@setOnClickListener

            // Checks run in a fixed order (name, phone present, phone format, address), and the
            // first failure shows one toast and stops.
            if (patientName.isEmpty()) {
                ToastUtil.showToast(this, "姓名不能为空")
                return@setOnClickListener
            }
            if (patientPhone.isEmpty()) {
                ToastUtil.showToast(this, "手机号不能为空")
                return@setOnClickListener
            }
            if (!ValidatorUtils.checkMobile(patientPhone)) {
                ToastUtil.showToast(this, "手机号格式不正确")
                return@setOnClickListener
            }
            if (patientAddress.isEmpty()) {
                ToastUtil.showToast(this, "地址不能为空")
                return@setOnClickListener
            }
            if (patientAddress.isNotEmpty() && patientName.isNotEmpty() && patientPhone.isNotEmpty()) {
                // The argument order is address, name, phone, quantity, patient id, product id.
                val body = CreateOrderBody(
                    patientAddress,
                    patientName,
                    patientPhone,
                    num,
                    LoginManager.patientId(),
                    product?.id ?: 0
                )
                ViseLog.d(body)
                // The success value, or a blank string when it is null, becomes the second PayBody
                // argument next to quantity, patient id, pay type and product id.
                Api.createOrder(body, {
                    product?.run {
                        val entry = this
                        // Free products are paid with coins only
                        val payType =
                            when (entry.cash.toFloat() == 0F) {
                                true -> 0
                                else -> currentPay
                            }
                        val payBody =
                            PayBody(num, it ?: "", LoginManager.patientId(), payType, entry.id)
                        when (payType) {
                            // A false result from the coin payment leaves the screen open with no
                            // message.
                            0 -> Api.goToYunBiPay(payBody, {
                                if (it) {
                                    startActivity(
                                        Intent(
                                            this@ConfirmOrderActivity,
                                            ConsultSuccessActivity::class.java
                                        ).apply { putExtra("type", 3) }
                                    )
                                    // MSG_UPDATE_PATIENT_NUM is posted only once the patient info refresh
                                    // completes. The activity finishes without waiting for it.
                                    LoginManager.updatePatientInfo {
                                        EventBus.getDefault().post(Msg(Msg.MSG_UPDATE_PATIENT_NUM))
                                    }
                                    finish()
                                }
                            }, {
                                // Only a CustomException shows its message; any other failure is
                                // silently ignored. The other three error callbacks follow the
                                // same pattern.
                                when (it) {
                                    is CustomException -> ToastUtil.showToast(
                                        this@ConfirmOrderActivity,
                                        it.msg
                                    )
                                    else -> {
                                    }
                                }
                            }
                            )
                            // A null response does nothing; otherwise the pay data is saved first,
                            // because pay(1) reads wxPayResult.
                            1 -> Api.goToWXPay(payBody, {
                                it?.run {
                                    wxPayResult = this.payData
                                    pay(payType)
                                }

                            }, {
                                when (it) {
                                    is CustomException -> ToastUtil.showToast(
                                        this@ConfirmOrderActivity,
                                        it.msg
                                    )
                                    else -> {
                                    }
                                }
                            })
                            // Same order as the WeChat route: aliPayResult must be set before
                            // pay(2) reads it.
                            2 -> Api.goToALiPay(payBody, {
                                it?.run {
                                    aliPayResult = this.payData
                                    pay(payType)
                                }
                            }, {
                                when (it) {
                                    is CustomException -> ToastUtil.showToast(
                                        this@ConfirmOrderActivity,
                                        it.msg
                                    )
                                    else -> {
                                    }
                                }
                            })
                        }
                    }
                }, {
                    when (it) {
                        is CustomException -> ToastUtil.showToast(
                            this@ConfirmOrderActivity,
                            it.msg
                        )
                        else -> {
                        }
                    }
                })
            }
        }
    }

    /**
     * The route depends on payType, the one the payment was asked with: 2 goes to Alipay and any
     * other value goes to WeChat. A missing result is replaced by a blank entry, so the SDK is
     * still called.
     */
    private fun pay(payType: Int) {
        // Both branches yield the request from RxPay, and one subscription handles its Boolean
        // result.
        RxPay(this).run {
            (if (payType == 2)
                requestAlipay((aliPayResult ?: ALiPayResultDataEntry("")).body)
            else {
                val wxPayData = wxPayResult ?: WXPayResultDataEntry(
                    "", "", "", "", "", "", ""
                )
                // The server's lower-case WeChat fields are copied under camelCase keys, for
                // example noncestr becomes nonceStr and package becomes packageValue, and the JSON
                // text is handed to requestWXpay.
                val json = JSONObject().apply {
                    put("nonceStr", wxPayData.noncestr)
                    put("partnerId", wxPayData.partnerid)
                    put("packageValue", wxPayData.`package`)
                    put("prepayId", wxPayData.prepayid)
                    put("sign", wxPayData.sign)
                    put("timeStamp", wxPayData.timestamp)
                }
                requestWXpay(json.toString())
            }).subscribe({ success: Boolean ->
                if (success) {
                    startActivity(
                        Intent(
                            this@ConfirmOrderActivity,
                            ConsultSuccessActivity::class.java
                        ).apply { putExtra("type", 3) }
                    )
                    LoginManager.updatePatientInfo {
                        EventBus.getDefault().post(Msg(Msg.MSG_UPDATE_PATIENT_NUM))
                    }
                    finish()
                }
            }, { throwable: Throwable ->
                ViseLog.d(throwable.message)
            })
        }
    }

    /**
     * The body is empty, so any Msg delivered here has no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }

    /**
     * Forwards only afterTextChanged to the given lambda and leaves the other two callbacks empty;
     * as an inner class it holds the activity, whose fields the lambdas write.
     */
    inner class AfterTextChangedWatcher(private val change: () -> Unit) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            change()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }
}
