package com.bratalor.app.ui.neirong

import android.view.View

/**
 * Single shared listener instance that MoreDocBinder attaches to the more icon.
 */
object MoreDocClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
