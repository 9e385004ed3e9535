/*
 * Immutable value with article, order number, patient, payment type and a price held as text.
 */
package com.bratalor.app.entry.request

data class ArticlePayBody
(
        val article_id: Int,
        val order_sn: String,
        val patient_id: Int,
        val pay_type: Int,
        val price: String
)
