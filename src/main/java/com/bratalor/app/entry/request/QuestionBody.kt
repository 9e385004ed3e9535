/*
 * Holds the fields of a question for a doctor, all read-only; only img_urls may be left out, and
 * it then defaults to null.
 */
package com.bratalor.app.entry.request

data class QuestionBody(val content: String, val doctor_id: Int, val patient_age: Int, val patient_id: Int, val patient_name: String, val patient_sex: Int, val question: String, val type: Int,val img_urls: String? = null)
