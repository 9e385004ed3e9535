/*
 * Opens ConfirmArticleOrderActivity for the article shown in the price banner, passing its id,
 * doctor id, price and type as intent extras. The binder is held only to reach its activity, which
 * starts the screen.
 */
package com.bratalor.app.ui.neirong

import android.content.Intent
import android.view.View
import com.bratalor.app.entry.ArticleDetailEntry

/**
 * 创建意向单指引
 */
internal class ArticlePriceClickListener(
    private val article: ArticleDetailEntry,
    private val binder: ArticlePriceBinder,
    private val itemView: View
) : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = binder.activity
        val intent = Intent(activity, ConfirmArticleOrderActivity::class.java)
        intent.putExtra("articleId", article.id)
        intent.putExtra("doctorId", article.doctor_id)
        intent.putExtra("price", article.article_price)
        intent.putExtra("type", article.type)
        activity.startActivity(intent)
    }
}
