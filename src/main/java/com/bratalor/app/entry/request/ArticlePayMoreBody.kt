/*
 * Immutable value with article, doctor, patient, integer type and a price held as text.
 */
package com.bratalor.app.entry.request

data class ArticlePayMoreBody
(
    val article_id: Int,
    val doctor_id: Int,
    val patient_id: Int,
    val price: String,
    val type: Int
)
