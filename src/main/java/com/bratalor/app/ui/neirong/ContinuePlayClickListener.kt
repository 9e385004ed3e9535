/*
 * Click handler for the data-use prompt that starts playback through autoPlay.
 */
package com.bratalor.app.ui.neirong

import android.view.View

internal class ContinuePlayClickListener(private val handler: ArticleDetailHandler) : View.OnClickListener {
	override fun onClick(v: View) {
		handler.activity.autoPlay()
	}
}
