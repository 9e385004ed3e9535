/*
 * Plain view holder that exposes its item view as v.
 */
package com.jallarix.common.widget

import android.support.v7.widget.RecyclerView
import android.view.View

data class VH(val v: View) : RecyclerView.ViewHolder(v)
