/*
 * Holds an id, an order_sn string and an integer status for a question.
 */
package com.bratalor.app.entry

data class AddQuestionEntry(val id: Int, val order_sn: String, val status: Int)
