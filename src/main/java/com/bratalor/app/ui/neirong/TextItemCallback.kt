/*
 * Rich-text load callback that hides the row's loading spinner and shows the article content view
 * once rendering ends, whatever the result.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.bratalor.app.R
import com.zzhoujay.richtext.callback.Callback

internal class TextItemCallback(private val binder: TextItemBinder, private val view:View) : Callback {
    override fun done(result: Boolean) {
        view.findViewById<ProgressBar>(R.id.loadingImage).visibility = View.GONE
        view.findViewById<TextView>(R.id.articleContent).visibility = View.VISIBLE
    }
}
