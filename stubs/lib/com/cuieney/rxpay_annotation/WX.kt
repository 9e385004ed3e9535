// Stand-in for the RxPay @WX annotation (com.cuieney.rxpay_annotation). A plain annotation: no
// processor runs, so no WeChat pay entry activity is generated.
package com.cuieney.rxpay_annotation

/** Marks the screen that pays through WeChat for the app [packageName]. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS)
annotation class WX(val packageName: String)
