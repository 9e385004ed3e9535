/*
 * Handles the pay button shown when a preview ends. It opens ConfirmArticleOrderActivity from the
 * consumer's activity, passing as extras the id, doctor id, price and type of the article captured
 * when the listener was set.
 */
package com.bratalor.app.ui.neirong

import android.content.Intent
import android.view.View

import com.bratalor.app.entry.ArticleDetailEntry

internal class AutoPlayGoToPayClickListener (private val article: ArticleDetailEntry, private val consumer: AutoPlayConsumer) : View.OnClickListener {

    override fun onClick(it: View?) {
        consumer.activity.run {
            val intent = Intent(this, ConfirmArticleOrderActivity::class.java)
            intent.putExtra("articleId", article.id)
            intent.putExtra("doctorId", article.doctor_id)
            intent.putExtra("price", article.article_price)
            intent.putExtra("type", article.type)
            this.startActivity(intent)
        }
    }
}
