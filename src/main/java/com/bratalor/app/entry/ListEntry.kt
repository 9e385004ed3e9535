/*
 * Pairs a generic list of items with a separate total count.
 */
package com.bratalor.app.entry

data class ListEntry<T> (
        val list: List<T>,
        val total: Int)
