/*
 * Appends a page of recommended articles to the activity's listVideoRecommend and tells the page
 * list that items were inserted; a null page changes nothing.
 */
package com.bratalor.app.ui.neirong

import com.bratalor.app.R
import com.bratalor.app.entry.ArticleEntry
import com.bratalor.app.entry.ListEntry
import com.jallarix.common.widget.SwipePageRecyclerView

internal class RecommendListHandler(private val handler: ArticleDetailHandler) : (ListEntry<ArticleEntry>?) -> Unit {
	override fun invoke(page: ListEntry<ArticleEntry>?) {
		if (page != null) {
			handler.activity.listVideoRecommend.addAll(page.list)
			handler.activity.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyItemRangeInserted(2,0,handler.activity.listVideoRecommend.size)
		}
	}
}
