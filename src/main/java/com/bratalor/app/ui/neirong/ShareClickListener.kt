/*
 * Opens a ShareDialog from the video detail screen, passing whether the article is priced and
 * giving this listener to ShareOptionHandler.
 */
package com.bratalor.app.ui.neirong

import android.os.Bundle
import android.view.View
import com.bratalor.app.ui.shequ.ShareDialog

internal class ShareClickListener(val activity: VideoDetailActivity) : View.OnClickListener {
	override fun onClick(v: View) {
		val mShareDialog = ShareDialog()
		val bundle = Bundle()
		// isPay is false while articleDetail is still null.
		bundle.putBoolean("isPay", activity.articleDetail != null && activity.articleDetail!!.is_price == 1)
		mShareDialog.arguments = bundle
		mShareDialog.setListener(ShareOptionHandler(this)).show(activity.supportFragmentManager, "ShareDialog")
	}
}
