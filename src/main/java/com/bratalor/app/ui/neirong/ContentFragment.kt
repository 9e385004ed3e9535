package com.bratalor.app.ui.neirong

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bratalor.app.R
import com.bratalor.app.common.EmptyViewFactory
import com.bratalor.app.common.MessageManager
import com.bratalor.app.common.Msg
import com.bratalor.app.entry.ArticleCategoryEntry
import com.bratalor.app.entry.ArticleEntry
import com.bratalor.app.http.Api
import com.bratalor.app.ui.signin.SimpleMessageListActivity
import com.jallarix.common.base.BaseFragment
import com.jallarix.common.widget.MyItemAnimator
import com.jallarix.common.widget.PageRecyclerView
import com.jallarix.common.widget.SwipePageRecyclerView
import com.jallarix.common.widget.SwipeRecyclerView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContentFragment : BaseFragment() {
    private lateinit var myAdapter: ArticleVideoAdapter
    val listArticleCategory = mutableListOf<ArticleCategoryEntry>()
    var currentCategory = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_content, container, false)
        view.findViewById<ImageView>(R.id.unReadMsg).visibility = if (MessageManager.hasUnReadMsg()) View.VISIBLE else View.INVISIBLE
        view.findViewById<RelativeLayout>(R.id.toolbarSubtitle).setOnClickListener {
            startActivity(Intent(view.context, SimpleMessageListActivity::class.java))
        }
        Api.getArticleCategoryList {
            if (it != null) {
                listArticleCategory.addAll(it)
                listArticleCategory.forEach { entry ->
                    listCategory.add(Category(entry.name, false))
                }
                if (listCategory.size <= 4) {
                    view.findViewById<PageRecyclerView>(R.id.articleCategory).initPage(4)
                } else {
                    view.findViewById<PageRecyclerView>(R.id.articleCategory).initPage(1, 0)
                }
              }
        }
        val categoryList = view.findViewById<PageRecyclerView>(R.id.articleCategory)
        categoryList.addItem(1, R.layout.item_article_category, listCategory) { v, position ->
            val categoryEntry = listCategory[position]
            v.findViewById<CheckedTextView>(R.id.category).text = categoryEntry.text
            v.findViewById<CheckedTextView>(R.id.category).isChecked = categoryEntry.isChecked
            v.findViewById<CheckedTextView>(R.id.category).setOnClickListener {
                listCategory.forEach { it.isChecked = false }
                currentCategory = position
                page = 1
                updateArticleList()
                categoryEntry.isChecked = true
                categoryList.notifyDataSetChanged()
            }
        }

        myAdapter = ArticleVideoAdapter(this, listArticle)
        view.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setEmptyView(EmptyViewFactory.getNoContentView(view.context))
        view.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView.itemAnimator = MyItemAnimator()
        view.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView.layoutManager = LinearLayoutManager(activity)
        view.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setAdapter(myAdapter)
        view.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setOnLoadListener(object : SwipeRecyclerView.OnLoadListener {
            override fun onRefresh() {
                page = 1
                updateArticleList()
            }

            override fun onLoadMore() {
                page++
                updateArticleList()
            }
        })
        view.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setRefreshing(true)
        return view
    }

    private val listArticle = mutableListOf<ArticleEntry>()
    val listCategory = mutableListOf(Category("全部", isChecked = true))
    var page = 1

    fun updateArticleList() {
        // The page asked for: a refresh may set page back to 1 before this answer comes, and then
        // a later page that answers is not appended.
        val requested = page
        val categoryId = if (currentCategory > 0) listArticleCategory[currentCategory - 1].id else null
        Api.getArticleList(categoryId, page, 10, {
            if (it != null) {
                contentView.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setLoadMoreEnable(it.total > 10)
                if (requested == 1) {
                    contentView.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
                    listArticle.clear()
                    listArticle.addAll(it.list)
                    myAdapter.notifyDataSetChanged()
                    if (listArticle.isNotEmpty()) view!!.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).recyclerView.scrollToPosition(0)
                } else if (requested == page) {
                    listArticle.addAll(it.list)
                    if (listArticle.size >= it.total) {
                        contentView.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).onNoMore("")
                    } else {
                        contentView.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).stopLoadingMore()
                        myAdapter.notifyDataSetChanged()
                    }
                }
            }
        }, {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            contentView.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        when (msg.what) {
            Msg.MSG_MESSAGE_LIST_CHANGE -> {
                contentView.findViewById<ImageView>(R.id.unReadMsg).visibility = if (MessageManager.hasUnReadMsg()) View.VISIBLE else View.INVISIBLE
            }
            Msg.MSG_ZAN_COLLECT_ARTICLE -> {
                page = 1
                updateArticleList()
            }
        }
    }

    data class Category(var text: String, var isChecked: Boolean)
}
