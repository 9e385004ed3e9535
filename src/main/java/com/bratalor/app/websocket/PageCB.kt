package com.bratalor.app.websocket

/**
 * Paging of a "list" reply: count pages in all, index is the page sent.
 */
data class PageCB(
    val count: Int,
    val index: Int
)
