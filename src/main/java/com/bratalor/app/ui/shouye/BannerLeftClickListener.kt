/*
 * Opens WebViewActivity for the left advert, reading entry 0 of listAdvert when the tap happens
 * rather than when the view was bound.
 */
package com.bratalor.app.ui.shouye

import android.content.Context
import android.content.Intent
import android.view.View
import com.bratalor.app.ui.WebViewActivity

class BannerLeftClickListener(private val binder: BannerBinder) : View.OnClickListener {
    override fun onClick(view: View) {
        with(binder.fragment) {
            val intent = Intent(activity as Context, WebViewActivity::class.java)
            // The entry's value becomes the "url" extra and its others field the "title" extra.
            intent.putExtra("url", listAdvert[0].value)
            intent.putExtra("title", listAdvert[0].others)
            startActivity(intent)
        }
    }
}
