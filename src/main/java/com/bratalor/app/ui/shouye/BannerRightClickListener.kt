/*
 * Opens WebViewActivity for the right advert, reading entry 1 of listAdvert when the tap happens.
 */
package com.bratalor.app.ui.shouye

import android.content.Context
import android.content.Intent
import android.view.View
import com.bratalor.app.ui.WebViewActivity

class BannerRightClickListener(private val binder: BannerBinder) : View.OnClickListener {
    override fun onClick(view: View) {
        with(binder.fragment) {
            val intent = Intent(activity as Context, WebViewActivity::class.java)
            // Value goes as the "url" extra and others as the "title" extra, as for the left
            // image.
            intent.putExtra("url", listAdvert[1].value)
            intent.putExtra("title", listAdvert[1].others)
            startActivity(intent)
        }
    }
}
