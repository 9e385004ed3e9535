/*
 * Joins several sections into one scrolling grid, each section with its own row layout, span
 * width, row count and callbacks. Sections are appended in display order through addItem. The
 * adapter and the span lookup find a row's section by summing section sizes in that order. Sizes
 * are read through lambdas on every query, so the grid follows changes to a section's data, but
 * the caller must call a matching notify method. initPage must run first, because it attaches the
 * layout manager, item animator and adapter.
 */
package com.jallarix.common.widget

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class PageRecyclerView : RecyclerView {

    /**
     * Section order here is also the order of their rows on screen; everything that maps positions
     * walks this list from the start.
     */
    private val list = mutableListOf<Item>()

    private val pageAdapter = PageAdapter()

    private val mItemAnimator = MyItemAnimator()

    /**
     * Starts with one span and vertical orientation; initPage replaces both before the grid is
     * shown.
     */
    private val gridLayoutManager = GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false).apply {
        spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // A row takes its section's span count; with maxSpan 4, a section whose spanSize is 2
            // puts two rows side by side.
            override fun getSpanSize(position: Int) = list[positionToIndex(position)].spanSize
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun initPage(maxSpan: Int, orientation: Int = GridLayoutManager.VERTICAL) {
        // A maxSpan below 1 is raised to 1, so 0 gives a single column.
        gridLayoutManager.spanCount = if (maxSpan < 1) 1 else maxSpan
        gridLayoutManager.orientation = orientation
        itemAnimator = mItemAnimator
        layoutManager = gridLayoutManager
        adapter = pageAdapter
    }

    fun addItem(spanSize: Int, layoutResId: Int, data: List<*>, viewBinder: ((View, Int) -> Unit)? = null) {
        // Only data.size is captured, in a lambda, so rows later added to or removed from the same
        // list object are counted without adding the section again.
        this.list.add(Item(spanSize, layoutResId, { data.size }, viewBinder, null, null, null))
    }

    fun addItem(spanSize: Int, layoutResId: Int, size: () -> Int, viewBinder: ((View, Int) -> Unit)? = null) {
        this.list.add(Item(spanSize, layoutResId, size, viewBinder, null, null, null))
    }

    fun addItem(spanSize: Int, layoutResId: Int, data: List<*>, viewBinder: ((View, Int) -> Unit)? = null, viewBinderPayload: ((View, Int, Any?) -> Unit)? = null) {
        this.list.add(Item(spanSize, layoutResId, { data.size }, viewBinder, viewBinderPayload, null, null))
    }

    fun addItem(spanSize: Int, layoutResId: Int, size: () -> Int, viewBinder: ((View, Int) -> Unit)? = null, viewBinderPayload: ((View, Int, Any?) -> Unit)? = null) {
        this.list.add(Item(spanSize, layoutResId, size, viewBinder, viewBinderPayload, null, null))
    }

    fun addItem(spanSize: Int, layoutResId: Int, data: List<*>, viewBinder: ((View, Int) -> Unit)? = null, showListener: ((View) -> Unit)? = null, hideListener: ((View) -> Unit)? = null) {
        this.list.add(Item(spanSize, layoutResId, { data.size }, viewBinder, null, showListener, hideListener))
    }

    fun addItem(spanSize: Int, layoutResId: Int, data: List<*>, viewBinder: ((View, Int) -> Unit)? = null, viewBinderPayload: ((View, Int, Any?) -> Unit)? = null, showListener: ((View) -> Unit)? = null, hideListener: ((View) -> Unit)? = null) {
        this.list.add(Item(spanSize, layoutResId, { data.size }, viewBinder, viewBinderPayload, showListener, hideListener))
    }

    fun clearItem() {
        list.clear()
    }

    fun removeLast(count: Int) {
        // Drops whole sections from the end, not rows, and tells the adapter nothing.
        for (i in 0 until count) list.removeAt(list.size - 1)
    }

    fun notifyItemRangeInserted(index: Int, positionStart: Int, itemCount: Int) {
        pageAdapter.notifyItemRangeInserted(indexToPosition(index, positionStart), itemCount)
    }

    /**
     * positionStart is the row index inside the section at index.
     */
    fun notifyItemRangeRemoved(index: Int, positionStart: Int, itemCount: Int, isAutoRefresh: Boolean = true) {
        val position = indexToPosition(index, positionStart)
        pageAdapter.notifyItemRangeRemoved(position, itemCount)
        if (isAutoRefresh) {
            // itemCount already reflects the shrunken data, so every row from position to the end
            // is rebound and gets its new in-section index: with 10 rows left and position 3, rows
            // 3 to 9 are refreshed.
            pageAdapter.notifyItemRangeChanged(position, pageAdapter.itemCount - position)
        }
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

    fun notifyDataSetChanged() = pageAdapter.notifyDataSetChanged()

    // Adapter position of the given child inside the section at [index]
    private fun indexToPosition(index: Int, position: Int): Int {
        // Adds up the sizes of all sections before index: with sizes 3, 5 and 2, index 2 and
        // position 1 give 3 + 5 + 1 = 9.
        var p = 0
        if (index > 0)
            for (j in 0 until index) p += list[j].size()
        return p + position
    }

    // Index of the section holding the adapter position; falls back to the first section
    private fun positionToIndex(position: Int): Int {
        // With sizes 3, 5 and 2, position 4 passes the running total 3, stops at 8 and gives
        // section 1.
        var currentSize = 0
        for (i in list.indices) {
            currentSize += list[i].size()
            if (currentSize > position)
                return i
        }
        return 0
    }

    inner class PageAdapter : Adapter<VH>() {

        // The section's layout id doubles as the view type
        override fun getItemViewType(position: Int) = list[positionToIndex(position)].layoutResId

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            // The view type is a layout id, so sections that share a layout also share view
            // holders.
            val v = LayoutInflater.from(context).inflate(viewType, parent, false)
            return VH(v)
        }

        override fun getItemCount(): Int {
            var s = 0
            list.forEach { s += it.size() }
            return s
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            var currentSize = 0
            list.forEach {
                currentSize += it.size()
                if (currentSize > holder.adapterPosition) {
                    // Maps the adapter position to an index inside the section: with sizes 3 and
                    // 5, position 4 gives 5 - (8 - 4) = 1. The return leaves onBindViewHolder, so
                    // only the owning section's binder runs.
                    it.viewBinder?.invoke(holder.v, it.size() - (currentSize - holder.adapterPosition))
                    return
                }
            }
        }

        override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
            // An empty payload list asks for a full rebind, so the plain binder handles it.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, holder.adapterPosition)
                return
            }
            var currentSize = 0
            list.forEach {
                currentSize += it.size()
                if (currentSize > holder.adapterPosition) {
                    // Only the first payload is passed on. Any later payloads merged into the same
                    // change are not delivered.
                    it.viewBinderPayload?.invoke(holder.v, it.size() - (currentSize - holder.adapterPosition), payloads[0])
                    return
                }
            }
        }

        /**
         * When several sections share a layout, the hideListener of the first of them runs.
         */
        override fun onViewDetachedFromWindow(holder: VH) {
            super.onViewDetachedFromWindow(holder)
            // A removed or invalidated row has no adapter position; its layout names its section.
            list.firstOrNull { it.layoutResId == holder.itemViewType }?.hideListener?.invoke(holder.v)
        }

        override fun onViewAttachedToWindow(holder: VH) {
            super.onViewAttachedToWindow(holder)
            // The show listener is looked up from the row's current adapter position.
            list[positionToIndex(holder.adapterPosition)].showListener?.invoke(holder.v)
        }
    }

    /**
     * Describes one section. size is called on every lookup, so its result must match the rows
     * actually backing the section.
     */
    data class Item(
            val spanSize: Int,
            val layoutResId: Int,
            val size: () -> Int,
            val viewBinder: ((View, Int) -> Unit)?,
            val viewBinderPayload: ((View, Int, Any?) -> Unit)?,
            val showListener: ((View) -> Unit)?,
            val hideListener: ((View) -> Unit)?
    )

}
