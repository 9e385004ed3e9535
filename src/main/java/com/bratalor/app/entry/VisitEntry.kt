/*
 * Pairs a time string with an optional type that may be null.
 */
package com.bratalor.app.entry

data class VisitEntry(
    val time: String,
    val type: String?
)
