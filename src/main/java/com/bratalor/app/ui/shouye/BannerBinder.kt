/*
 * Binds the two-image advert row by loading listAdvert entries 0 and 1 into the left and right
 * image views with rounded corners. The click listeners keep a reference to this binder and read
 * the same shared list when tapped.
 */
package com.bratalor.app.ui.shouye

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.jallarix.common.util.GlideRoundTransform

class BannerBinder(val fragment: FirstPageFragment) : (View, Int) -> Unit {
    override fun invoke(v: View, position: Int) {
        // With fewer than two adverts, such as one, nothing is loaded and the old images stay.
        if (fragment.listAdvert.size < 2)
            return
        Glide.with(fragment)
            .load(fragment.listAdvert[0].name)
            .apply(RequestOptions.bitmapTransform(GlideRoundTransform(8)))
            .into(v.findViewById<ImageView>(R.id.imageLeft))
        v.findViewById<ImageView>(R.id.imageLeft).setOnClickListener(BannerLeftClickListener(this))
        Glide.with(fragment)
            .load(fragment.listAdvert[1].name)
            .apply(RequestOptions.bitmapTransform(GlideRoundTransform(8)))
            .into(v.findViewById<ImageView>(R.id.imageRight))
        v.findViewById<ImageView>(R.id.imageRight).setOnClickListener(BannerRightClickListener(this))
    }
}
