/*
 * Pairs a code string with the top-level list of DocumentEntry nodes.
 */
package com.bratalor.app.entry

data class DocumentListEntry(
    val code: String,
    val list: List<DocumentEntry>
)
