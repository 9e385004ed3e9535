/*
 * Styles a comment tab view with fixed dp padding and a fixed title text; the Int argument is
 * ignored.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.TextView
import com.bratalor.app.R
import com.pdog.dimension.getDp

object CommentTabStyler : (View, Int) -> Unit {
	override fun invoke(v: View, i: Int) {
		v.setPadding(getDp(16), getDp(20), getDp(16), getDp(6))
		val text = v.findViewById<TextView>(R.id.title)
		text.setText("评论")
	}
}
