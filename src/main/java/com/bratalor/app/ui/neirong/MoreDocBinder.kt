/*
 * Binds a header row with a fixed title. Its more icon gets a listener but is made INVISIBLE,
 * which keeps its space in the layout.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bratalor.app.R
import org.jetbrains.anko.find

object MoreDocBinder : (View, Int) -> Unit {
    override fun invoke(v: View, i: Int) {
        v.find<TextView>(R.id.titleDoc).text = "更多推荐"
        v.find<ImageView>(R.id.moreDoc).setOnClickListener(MoreDocClickListener)
        v.find<ImageView>(R.id.moreDoc).visibility = View.INVISIBLE
    }
}
