/*
 * Lists the patient's paid articles page by page, ten at a time. The refresh and load-more
 * callbacks set the page field and call updatePaidArticleCollectionList. That method asks
 * Api.getPaidArticleCollectionList for the page and merges the reply into listArticleCollection,
 * the same list handed to the adapter. The first page replaces the list, later pages append to it,
 * and a failed request rolls the page number back.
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

class MyPaidContentActivity : PatientBaseActivity() {

    private lateinit var myAdapter: MyAdapter
    /**
     * Shared by reference with myAdapter. It is changed only in the request callback, and a
     * notifyDataSetChanged call follows where the list is redrawn.
     */
    private val listArticleCollection = ArrayList<ArticleCollectionEntry>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)
        toolbarTitle.text = "付费内容"
        toolbarSubtitle.text = ""
        toolbarBack.setOnClickListener {
            finish()
        }

        myAdapter = MyAdapter(this, listArticleCollection)
        pageRecyclerView.apply {
            setEmptyView(EmptyViewFactory.getNoContentView(this@MyPaidContentActivity))
            recyclerView.itemAnimator = MyItemAnimator()
            recyclerView.layoutManager = LinearLayoutManager(this@MyPaidContentActivity)
            setAdapter(myAdapter)
            setOnLoadListener(object : SwipeRecyclerView.OnLoadListener {
                override fun onRefresh() {
                    page = 1
                    updatePaidArticleCollectionList()
                }

                override fun onLoadMore() {
                    page++
                    updatePaidArticleCollectionList()
                }
            })
            refreshing = true
        }
    }

    /**
     * The page to request, starting at 1. onRefresh resets it to 1 and onLoadMore advances it
     * before each request.
     */
    private var page = 1

    private fun updatePaidArticleCollectionList() {
        // Asks for pages of 10 items, and a null entry leaves the list, the page number and the
        // loading state untouched.
        Api.getPaidArticleCollectionList(LoginManager.patientId(), page, 10, { entry ->
            if (entry != null) {
                // Load more is enabled only when the total exceeds one page of 10; for example, a
                // total of 25 enables it and a total of 8 disables it.
                pageRecyclerView.setLoadMoreEnable(entry.total > 10)
                if (page == 1) {
                    pageRecyclerView.complete()
                    listArticleCollection.clear()
                    listArticleCollection.addAll(entry.list)
                    myAdapter.notifyDataSetChanged()
                } else {
                    listArticleCollection.addAll(entry.list)
                    // With a total of 25, pages 1, 2 and 3 bring the list to 10, 20 and 25 items.
                    // The third reply therefore reaches the total, and the no-more state is shown
                    // instead of stopping the load-more spinner.
                    if (listArticleCollection.size >= entry.total) {
                        pageRecyclerView.onNoMore("")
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


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }
}
