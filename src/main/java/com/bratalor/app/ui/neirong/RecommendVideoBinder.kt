/*
 * Binds one recommended item from activity.listVideoRecommend: its title, the first cover image
 * rounded by GlideRoundTransform(4), and a paid badge when is_price is 1. Tapping the row goes
 * through RecommendVideoClickListener, which reads the same type value to choose the detail
 * screen.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.jallarix.common.util.GlideRoundTransform

/**
 * 推荐模板绑定器
 */
internal class RecommendVideoBinder(
    val activity: ArticleDetailActivity
) : Function2<View, Int, Unit> {
    override fun invoke(v: View, i: Int) {
        // i indexes listVideoRecommend.
        val articleEntry = activity.listVideoRecommend[i]
        v.findViewById<TextView>(R.id.videoItemTitle).text = articleEntry.title
        // Type 1 opens ArticleDetailActivity in RecommendVideoClickListener, so the play icon is
        // hidden for it and shown for every other type.
        if (articleEntry.type == 1) {
            v.findViewById<ImageView>(R.id.playBtn).visibility = View.GONE
        } else {
            v.findViewById<ImageView>(R.id.playBtn).visibility = View.VISIBLE
        }
        v.findViewById<TextView>(R.id.isVideoPaid).visibility =
            if (articleEntry.is_price == 1) View.VISIBLE else View.GONE
        Glide.with(activity)
            .load(articleEntry.img_cover[0])
            .apply(RequestOptions.bitmapTransform(GlideRoundTransform(4)))
            .into(v.findViewById<ImageView>(R.id.video))
        v.setOnClickListener(RecommendVideoClickListener(this, articleEntry))
    }
}
