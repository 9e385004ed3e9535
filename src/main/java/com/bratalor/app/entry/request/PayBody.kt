/*
 * Bundles numbers, order_sn, patient_id, pay_type and product_id into one immutable value with
 * generated equality.
 */
package com.bratalor.app.entry.request

data class PayBody(
    val numbers: Int,
    val order_sn: String,
    val patient_id: Int,
    val pay_type: Int,
    val product_id: Int
)
