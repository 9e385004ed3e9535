package com.bratalor.app.ui.neirong

import android.content.Intent
import android.view.View

import com.bratalor.app.entry.ArticleEntry

internal class RecommendItemClickListener(private val binder: RecommendItemBinder, private val articleEntry: ArticleEntry) : View.OnClickListener {

    /**
     * Starts another VideoDetailActivity on top of this one, carrying only the article id.
     */
    override fun onClick(v: View?) {
        binder.activity.run {
            val intent = Intent(this, VideoDetailActivity::class.java)
            intent.putExtra("articleId", articleEntry.id)
            this.startActivity(intent)
        }
    }
}
