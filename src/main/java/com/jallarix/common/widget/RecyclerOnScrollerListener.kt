package com.jallarix.common.widget

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Load-more for a list that stacks from the end (newest row last, older pages above): an upward
 * scroll that reaches the first row calls onLoadMore with the next page, 2, 3, ..., once, until
 * setLoading(false) lets it fire again. Nothing fires while setCanLoadMore(false).
 */
abstract class RecyclerOnScrollerListener(private val recyclerView: RecyclerView?) : RecyclerView.OnScrollListener() {

    private var currentPage = 1
    private var canLoadMore = true
    private var loading = false

    abstract fun onLoadMore(currentPage: Int)

    fun setCanLoadMore(canLoadMore: Boolean) {
        this.canLoadMore = canLoadMore
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val manager = (recyclerView ?: view).layoutManager as? LinearLayoutManager ?: return
        if (dy < 0 && canLoadMore && !loading && manager.findFirstVisibleItemPosition() == 0) {
            loading = true
            currentPage++
            onLoadMore(currentPage)
        }
    }
}
