/*
 * Click handler for the data-use prompt that closes the video detail activity.
 */
package com.bratalor.app.ui.neirong

import android.view.View

internal class CancelPlayClickListener(private val handler: ArticleDetailHandler) : View.OnClickListener {
	override fun onClick(v: View) {
		handler.activity.finish()
	}
}
