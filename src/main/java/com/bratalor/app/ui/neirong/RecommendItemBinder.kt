/*
 * Binds a recommended article from the activity's listVideoRecommend into a list row: title, play
 * icon, paid badge and rounded cover. It then sets a click listener that opens the entry.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.jallarix.common.util.GlideRoundTransform

internal class RecommendItemBinder(val activity: VideoDetailActivity) : (View, Int) -> Unit {

    override fun invoke(itemView: View, position: Int) {
        val article = activity.listVideoRecommend[position]
        itemView.findViewById<TextView>(R.id.videoItemTitle).text = article.title
        // 图文，不显示
        if (article.type == 1) {
            itemView.findViewById<ImageView>(R.id.playBtn).visibility = View.GONE
        } else {
            itemView.findViewById<ImageView>(R.id.playBtn).visibility = View.VISIBLE
        }
        // Only an is_price of 1 shows the paid badge. Any other value hides it, which also resets
        // views reused from a paid row.
        when (article.is_price) {
            1 -> { // 收费
                itemView.findViewById<TextView>(R.id.isVideoPaid).visibility = View.VISIBLE
            }
            else -> itemView.findViewById<TextView>(R.id.isVideoPaid).visibility = View.GONE
        }
        // Expects at least one cover URL; the first is loaded with a rounded transform of radius
        // 4.
        Glide.with(activity)
            .load(article.img_cover[0])
            .apply(RequestOptions.bitmapTransform(GlideRoundTransform(4)))
            .into(itemView.findViewById<ImageView>(R.id.video))
        itemView.setOnClickListener(RecommendItemClickListener(this, article))
    }
}
