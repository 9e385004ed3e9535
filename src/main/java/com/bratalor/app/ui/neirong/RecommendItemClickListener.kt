package com.bratalor.app.ui.neirong

import android.content.Intent
import android.view.View

import com.bratalor.app.entry.ArticleEntry

internal class RecommendItemClickListener(private val binder: RecommendItemBinder, private val articleEntry: ArticleEntry) : View.OnClickListener {

    /**
     * Starts the article or video screen for the entry's type, carrying only the article id.
     */
    override fun onClick(v: View?) {
        binder.activity.run {
            val intent = Intent(this, if (articleEntry.type == 1) ArticleDetailActivity::class.java else VideoDetailActivity::class.java)
            intent.putExtra("articleId", articleEntry.id)
            this.startActivity(intent)
        }
    }
}
