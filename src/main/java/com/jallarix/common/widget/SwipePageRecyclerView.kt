/*
 * Shows several sections, each an Item, as one flat grid list. Each section adds size() rows, and
 * the adapter and span lookup use positionToIndex to find the section that owns a flat position.
 * indexToPosition turns a section index and row into a flat position. initPage attaches the grid
 * layout manager, animator, listeners and adapter. The notify methods take section-relative
 * positions. The Item list is shared by the adapter and span lookup, so its changes must be
 * matched by the right notify call.
 */
package com.jallarix.common.widget

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.jallarix.common.R

class SwipePageRecyclerView : SwipeRecyclerView {
    /**
     * One section. size is called on every lookup, so a lambda over a live list follows its
     * current length.
     */
    data class Item(val spanSize: Int,
                    val layoutResId: Int,
                    val size: () -> Int,
                    val viewBinder: ((View, Int) -> Unit)?,
                    val viewBinderPayload: ((View, Int, Any?) -> Unit)?)

    inner class PageAdapter : RecyclerView.Adapter<VH>() {
        /**
         * The view type is the layout resource id, so onCreateViewHolder inflates it directly and
         * sections sharing a layout share recycled holders.
         */
        override fun getItemViewType(position: Int) = list[positionToIndex(position)].layoutResId

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                VH(LayoutInflater.from(context).inflate(viewType, parent, false))

        /**
         * Recomputed on every call by summing every section's current size.
         */
        override fun getItemCount() = list.sumBy { it.size() }

        override fun onBindViewHolder(holder: VH, position: Int) {
            var sum = 0
            list.forEachIndexed { index, item ->
                sum += item.size()
                // Example: with sizes 2 and 3 and adapterPosition 3, sum 2 fails and sum 5 passes,
                // giving row 3 - (5 - 3) = 1 of the second section.
                if (sum > holder.adapterPosition) {
                    list[index].viewBinder?.invoke(holder.v, item.size() - (sum - holder.adapterPosition))
                    // Non-local return out of onBindViewHolder, so only the first section that
                    // covers the position binds.
                    return
                }
            }
        }

        override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) {
                // With no payloads this falls back to the full bind.
                onBindViewHolder(holder, holder.adapterPosition)
            }else {
                var sum = 0
                list.forEachIndexed { index, item ->
                    sum += item.size()
                    if (sum > holder.adapterPosition) {
                        // Only the first payload in the list reaches the binder.
                        list[index].viewBinderPayload?.invoke(holder.v, item.size() - (sum - holder.adapterPosition), payloads[0])
                        return
                    }
                }
            }
        }
    }

    internal val list: MutableList<Item> = mutableListOf()
    private val pageAdapter = PageAdapter()
    private val mItemAnimator = MyItemAnimator()
    /**
     * Span count starts at 1 until initPage replaces it.
     */
    private val gridLayoutManager = GridLayoutManager(context, 1, LinearLayout.VERTICAL, false)
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        // All rows of a section take that section's spanSize.
        override fun getSpanSize(position: Int): Int = list[positionToIndex(position)].spanSize
    }

    constructor(context: Context) : super(context) {
        // Colour for the refresh indicator.
        swipeRefreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimary, context.theme))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        swipeRefreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimary, context.theme))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        swipeRefreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimary, context.theme))
    }


    fun initPage(maxSpan: Int,
                 onRefresh: (() -> Unit)? = null,
                 onLoadMore: (() -> Unit)? = null) {
        // maxSpan below 1 is clamped, so 0 becomes 1.
        gridLayoutManager.spanCount = if (maxSpan < 1) 1 else maxSpan
        setSpanSizeLookup(spanSizeLookup)
        this.recyclerView.apply {
            itemAnimator = mItemAnimator
            layoutManager = gridLayoutManager
        }

        // The branch is chosen by which callbacks are given. Refresh is enabled only when
        // onRefresh exists, and only then is refreshing shown at the start.
        if (onRefresh != null && onLoadMore != null) {
            isRefreshEnable = true
            isLoadMoreEnable = true
            setOnLoadListener(object : OnLoadListener {
                override fun onRefresh() {
                    onRefresh()
                }

                override fun onLoadMore() {
                    onLoadMore()
                }
            })
            setRefreshing(true)
        } else if (onRefresh == null && onLoadMore != null) {
            isRefreshEnable = false
            isLoadMoreEnable = true
            setOnLoadListener(object : OnLoadListener {
                override fun onRefresh() {
                }

                override fun onLoadMore() {
                    onLoadMore()
                }
            })
            setRefreshing(false)
        } else if (onRefresh != null && onLoadMore == null) {
            isRefreshEnable = true
            isLoadMoreEnable = false
            setOnLoadListener(object : OnLoadListener {
                override fun onRefresh() {
                    onRefresh()
                }

                override fun onLoadMore() {
                }
            })
            setRefreshing(true)
        } else {
            // With neither callback, no listener is set.
            isRefreshEnable = false
            isLoadMoreEnable = false
        }
        adapter = pageAdapter
    }

    /**
     * data.size is read lazily, so later changes to this same list count, but a replacement list
     * would not.
     */
    fun addItem(spanSize: Int, layoutResId: Int, data: List<*>, viewBinder: ((View, Int) -> Unit)? = null) {
        list.add(Item(spanSize, layoutResId, { data.size }, viewBinder, null))
    }

    fun addItem(spanSize: Int, layoutResId: Int, size: () -> Int, viewBinder: ((View, Int) -> Unit)? = null) {
        list.add(Item(spanSize, layoutResId, size, viewBinder, null))
    }

    fun addItem(spanSize: Int, layoutResId: Int, data: List<*>, viewBinder: ((View, Int) -> Unit)? = null,
                viewBinderPayload: ((View, Int, Any?) -> Unit)? = null) {
        list.add(Item(spanSize, layoutResId, { data.size }, viewBinder, viewBinderPayload))
    }

    fun addItem(spanSize: Int, layoutResId: Int, size: () -> Int, viewBinder: ((View, Int) -> Unit)? = null,
                viewBinderPayload: ((View, Int, Any?) -> Unit)? = null) {
        list.add(Item(spanSize, layoutResId, size, viewBinder, viewBinderPayload))
    }

    fun clearItem() {
        list.clear()
    }

    /**
     * count must not exceed the number of sections, or removeAt gets index -1.
     */
    fun removeLast(count: Int) {
        for (i in 0 until count) {
            list.removeAt(list.size - 1)
        }
    }

    /**
     * index is the section and positionStart its row; both become a flat position.
     */
    fun notifyItemRangeInserted(index: Int, positionStart: Int, itemCount: Int) {
        pageAdapter.notifyItemRangeInserted(indexToPosition(index, positionStart), itemCount)
    }

    fun notifyItemRangeRemoved(index: Int, positionStart: Int, itemCount: Int, isAutoRefresh: Boolean = true) {
        val p = indexToPosition(index, positionStart)
        pageAdapter.notifyItemRangeRemoved(p, itemCount)
        // Binders receive section-relative rows, so every row from p to the end is rebound after
        // the removal shifts it.
        if (isAutoRefresh)
            pageAdapter.notifyItemRangeChanged(p, pageAdapter.itemCount - p)
    }

    fun notifyItemRangeChanged(index: Int, positionStart: Int, itemCount: Int) {
        pageAdapter.notifyItemRangeChanged(indexToPosition(index, positionStart), itemCount)
    }

    fun notifyItemRangeChanged(index: Int, positionStart: Int, itemCount: Int, payload: Any?) {
        pageAdapter.notifyItemRangeChanged(indexToPosition(index, positionStart), itemCount, payload)
    }

    fun notifyItemChanged(index: Int, positionStart: Int, payload: Any?) {
        pageAdapter.notifyItemChanged(indexToPosition(index, positionStart), payload)
    }

    fun notifyDataSetChanged() {
        pageAdapter.notifyDataSetChanged()
    }

    /**
     * Example: with sizes 2 and 3, index 1 and row 1 give 2 + 1 = 3. An index beyond the section
     * count fails on list[i].
     */
    private fun indexToPosition(index: Int, positionChild: Int): Int {
        var p = 0
        if (index > 0)
            for (i in 0 until index) {
                p += list[i].size()
            }
        return p + positionChild
    }

    internal fun positionToIndex(position: Int): Int {
        var p = 0
        for (i in 0 until list.size) {
            p += list[i].size()
            if (p > position) {
                return i
            }
        }
        // A position past the total count falls back to section 0.
        return 0
    }
}
