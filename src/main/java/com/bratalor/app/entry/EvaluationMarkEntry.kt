/*
 * Holds one evaluation mark, with a mutable isChecked flag that starts false for tracking
 * selection.
 */
package com.bratalor.app.entry

data class EvaluationMarkEntry(
    val id: Int,
    val name: String,
    var isChecked: Boolean = false
)
