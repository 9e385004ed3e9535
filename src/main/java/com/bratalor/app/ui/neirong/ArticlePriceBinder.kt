/*
 * Binds the article's price banner. When the loaded article is priced (is_price 1) and not yet
 * paid (is_pay 0), it shows the block with a "¥ " prefix and makes the whole item open the order
 * screen through ArticlePriceClickListener. Otherwise it hides the block.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bratalor.app.R

/**
 * 创建意向单指引布局
 */
internal class ArticlePriceBinder(
    val activity: ArticleDetailActivity
) : Function2<View, Int, Unit> {
    override fun invoke(v: View, i: Int) {
        // While articleDetail is still null this does nothing, so the banner keeps its layout
        // visibility.
        activity.articleDetail?.let {
            if (it.is_price == 1 && it.is_pay == 0) {
                v.findViewById<RelativeLayout>(R.id.view).visibility = View.VISIBLE
                v.findViewById<TextView>(R.id.articlePrice).text = "¥ ${it.article_price}"
                v.setOnClickListener(ArticlePriceClickListener(it, this, v))
            } else {
                v.findViewById<RelativeLayout>(R.id.view).visibility = View.GONE
            }
        }
    }
}
