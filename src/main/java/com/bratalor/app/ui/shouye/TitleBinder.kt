/*
 * Sets a fixed header title and wires the more icon to MoreClickListener, ignoring the position it
 * is given.
 */
package com.bratalor.app.ui.shouye

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bratalor.app.R

object TitleBinder : (View, Int) -> Unit {
    override fun invoke(v: View, p: Int) {
        v.findViewById<TextView>(R.id.titleDoc).text = "内容推荐"
        v.findViewById<ImageView>(R.id.moreDoc).setOnClickListener(MoreClickListener)
    }
}
