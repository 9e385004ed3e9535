/*
 * Shows the logged-in patient's saved articles as a paged list with pull-to-refresh and load-more.
 * onCreate builds the list view, and its load listener sets page and calls updateArticleList.
 * updateArticleList asks for 10 entries per page, then either replaces or extends
 * listArticleCollection and notifies myAdapter.
 */
package com.bratalor.app.ui.wode

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.bratalor.app.R
import com.bratalor.app.common.EmptyViewFactory
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.ArticleCollectionEntry
import com.bratalor.app.http.Api
import com.jallarix.common.widget.MyItemAnimator
import com.jallarix.common.widget.SwipeRecyclerView

import kotlinx.android.synthetic.main.layout_common.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFavoriteActivity : PatientBaseActivity() {
    /**
     * Changed only by updateArticleList, and each change is followed by notifyDataSetChanged on
     * myAdapter.
     */
    private val listArticleCollection = mutableListOf<ArticleCollectionEntry>()

    private lateinit var myAdapter: MyAdapter
    /**
     * Page number sent with each request, starting at 1. Page 1 replaces the list and higher pages
     * append to it.
     */
    private var page = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)
        toolbarTitle.text = "我的收藏"
        toolbarSubtitle.text = ""
        toolbarBack.setOnClickListener {
            finish()
        }
        myAdapter = MyAdapter(this, listArticleCollection)
        pageRecyclerView.setEmptyView(EmptyViewFactory.getNoFavoriteView(this@MyFavoriteActivity))
        pageRecyclerView.recyclerView.itemAnimator = MyItemAnimator()
        pageRecyclerView.recyclerView.layoutManager = LinearLayoutManager(this)
        pageRecyclerView.adapter = myAdapter

        pageRecyclerView.setOnLoadListener(object : SwipeRecyclerView.OnLoadListener {
            override fun onRefresh() {
                // Resetting to 1 makes the response replace the list instead of appending to it.
                page = 1
                updateArticleList()
            }

            override fun onLoadMore() {
                // Raised before the request is sent, so the failure callback lowers it again.
                page += 1
                updateArticleList()

            }
        })

        pageRecyclerView.refreshing = true
    }

    private fun updateArticleList() {
        // The request asks for a page size of 10, and the checks below use that same 10.
        Api.getArticleCollectionList(LoginManager.patientId(), page, 10, { entry ->
            if (entry != null) {
                // Load-more is enabled only when the total is more than one page. For example, a
                // total of 8 disables it and a total of 25 enables it.
                pageRecyclerView.setLoadMoreEnable(entry.total > 10)
                if (page == 1) {
                    pageRecyclerView.complete()
                    listArticleCollection.clear()
                    listArticleCollection.addAll(entry.list)
                    myAdapter.notifyDataSetChanged()
                } else {
                    listArticleCollection.addAll(entry.list)
                    // With a total of 25, pages 1 to 3 bring the size to 10, 20 and 25. After page
                    // 3, onNoMore ends further loading.
                    if (listArticleCollection.size >= entry.total) {
                        pageRecyclerView.onNoMore("")
                        myAdapter.notifyDataSetChanged()
                    } else {
                        pageRecyclerView.stopLoadingMore()
                        myAdapter.notifyDataSetChanged()
                    }
                }
            }
        }, {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            pageRecyclerView.complete()
        })
    }

    // Subscribed to the event bus but no message types are handled here.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }
}
