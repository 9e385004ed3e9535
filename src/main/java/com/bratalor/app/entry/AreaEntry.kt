/*
 * Pairs a string area code with its display name.
 */
package com.bratalor.app.entry

data class AreaEntry(val code: String, val name: String)
