/*
 * Loads recommended articles for the current article, appends them to the activity's
 * listVideoRecommend, notifies the paging recycler, then sets activity.isInit after a two-second
 * timer.
 */
package com.bratalor.app.ui.neirong

import com.dhh.rxlifecycle2.RxLifecycle
import com.bratalor.app.R
import com.bratalor.app.http.Api
import com.jallarix.common.widget.SwipePageRecyclerView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RecommendArticleLoader(val activity: ArticleDetailActivity) : () -> Unit {

    override fun invoke() {
        // Nothing loads until articleDetail exists, because type and category_ids come from it.
        val article = activity.articleDetail ?: return

        Api.getRecommendArticleList(activity.articleId, article.type, article.category_ids) {
            // A null result adds nothing and leaves isInit unchanged.
            it?.let {
                activity.listVideoRecommend.addAll(it.list)
                val recycler = activity.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                recycler.notifyItemRangeInserted(4, 0, activity.listVideoRecommend.size)
                // bindOnDestroy drops the timer if the activity is destroyed first, so isInit is
                // not set afterwards.
                Observable.timer(2000, TimeUnit.MILLISECONDS).compose(RxLifecycle.with(activity).bindOnDestroy())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe {
                        activity.isInit = true
                    }
            }
        }
    }
}
