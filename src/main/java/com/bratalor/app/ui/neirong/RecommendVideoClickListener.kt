/*
 * Opens the detail screen for a recommended item: ArticleDetailActivity when its type is 1,
 * VideoDetailActivity otherwise. Only its id is passed, as the articleId extra.
 */
package com.bratalor.app.ui.neirong

import android.content.Intent
import android.view.View
import com.bratalor.app.entry.ArticleEntry

/**
 * 推荐跳转
 */
internal class RecommendVideoClickListener(
    private val binder: RecommendVideoBinder,
    private val articleEntry: ArticleEntry
) : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = binder.activity
        activity.startActivity(Intent(activity, if (articleEntry.type == 1) ArticleDetailActivity::class.java else VideoDetailActivity::class.java).apply {
            putExtra("articleId", articleEntry.id)
        })
    }
}
