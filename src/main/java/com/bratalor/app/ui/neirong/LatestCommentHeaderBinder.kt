/*
 * Binds a section header view: it applies padding from getDp of 16, 20, 16 and 14, and sets the
 * latest-comments title, ignoring the index argument.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.TextView
import com.bratalor.app.R
import com.pdog.dimension.getDp

object LatestCommentHeaderBinder : (View, Int) -> Unit {
  override fun invoke(v: View, index: Int) {
    v.setPadding(getDp(16), getDp(20), getDp(16), getDp(14))
    v.findViewById<TextView>(R.id.title).text = "最新评论"
  }

}
