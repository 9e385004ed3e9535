/*
 * Pairs fixed order fields with a payData value whose type T each caller chooses.
 */
package com.bratalor.app.entry

data class PayResultEntry<T>(
    val article_id: Int,
    val order_sn: String,
    val patient_id: Int,
    val pay_type: Int,
    val price: String,
    val payData: T
)
