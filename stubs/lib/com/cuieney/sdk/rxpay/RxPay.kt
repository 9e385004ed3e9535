// Stand-in for RxPay (com.cuieney.sdk.rxpay), the Alipay / WeChat Pay client. Billing is not rebuilt
// here: every request answers unpaid (false). Main code has no switch for it; a test may set the
// private static field "paid" by reflection.
package com.cuieney.sdk.rxpay

import android.app.Activity
import io.reactivex.Flowable

/** Pays through Alipay or WeChat Pay for [activity]; the result says whether the payment went through. */
class RxPay(private val activity: Activity) {

    companion object {
        private var paid = false
    }

    /** Pays with Alipay's signed order string [orderInfo]. */
    fun requestAlipay(orderInfo: String): Flowable<Boolean> = Flowable.fromCallable { paid }

    /** Pays with WeChat Pay's order [json] (nonceStr, partnerId, packageValue, prepayId, sign, timeStamp). */
    fun requestWXpay(json: String): Flowable<Boolean> = Flowable.fromCallable { paid }
}
