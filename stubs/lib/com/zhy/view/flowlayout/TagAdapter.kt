// Stand-in for TagAdapter (com.zhy.view.flowlayout), which no registry serves.
package com.zhy.view.flowlayout

import android.view.View

/** Makes the tag views of a [TagFlowLayout] from [datas], one per item. */
abstract class TagAdapter<T>(private val datas: List<T>) {

    fun getCount() = datas.size

    fun getItem(position: Int): T = datas[position]

    /** The view that shows item [t] at [position]. */
    abstract fun getView(parent: FlowLayout?, position: Int, t: T?): View

    internal fun viewAt(parent: FlowLayout, position: Int) = getView(parent, position, getItem(position))
}
