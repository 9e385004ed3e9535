// Stand-in for TagFlowLayout (com.zhy.view.flowlayout), which no registry serves: a FlowLayout whose
// children are the tags of its adapter, each tap reported to the tag click listener.
package com.zhy.view.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** Shows the tags of [adapter] in wrapping rows. */
class TagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FlowLayout(context, attrs) {

    /** Told of a tap on a tag; returns whether it handled the tap. */
    interface OnTagClickListener {
        fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean
    }

    private var tagAdapter: TagAdapter<*>? = null
    private var listener: OnTagClickListener? = null

    /** The tags; setting it rebuilds every tag view. */
    var adapter: TagAdapter<*>
        get() = tagAdapter ?: throw IllegalStateException("no adapter set")
        set(value) {
            tagAdapter = value
            removeAllViews()
            for (position in 0 until value.getCount()) {
                val tag = value.viewAt(this, position)
                tag.setOnClickListener { listener?.onTagClick(it, position, this) }
                addView(tag)
            }
        }

    fun setOnTagClickListener(listener: OnTagClickListener) {
        this.listener = listener
    }
}
