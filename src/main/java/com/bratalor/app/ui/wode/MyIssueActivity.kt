/*
 * Lists the signed-in patient's own posts in a paging recycler view, ten per request.
 * Pull-to-refresh sets page to 1 and load-more increments it, and both then call updatePostsList,
 * which replaces listPosts on page 1 and appends to it on later pages. Each row has a menu icon
 * that opens a delete dialog; a confirmed delete posts MSG_ISSUE_DELETE_POSTS on EventBus, and
 * handleMsgOnMain answers that message by reloading from page 1. The row binder and the request
 * callbacks share page and listPosts.
 */
package com.bratalor.app.ui.wode

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.common.EmptyViewFactory
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.ListEntry
import com.bratalor.app.entry.PostsEntry
import com.bratalor.app.entry.request.DeletePostsBody
import com.bratalor.app.http.Api
import com.bratalor.app.ui.shequ.CircleArticleDetailActivity
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.widget.SwipePageRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyIssueActivity : PatientBaseActivity() {
    /**
     * A 1-based page number sent to the server. updatePostsList reads it when the call is made and
     * again when the response arrives, so it must be set before each call.
     */
    private var page = 1
    /**
     * The row binder reads entries from this list by position, and only updatePostsList changes
     * it.
     */
    val listPosts: ArrayList<PostsEntry> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_common)
        findViewById<TextView>(R.id.toolbarTitle).text = "我的发布"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }

        val pageRecyclerView = findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
        // Binds the row at each position, setting click listeners again on every bind so they
        // capture that row's entry.
        pageRecyclerView.addItem(1, R.layout.item_article_my, listPosts) { view, position ->
            val postsEntry = listPosts[position]

            view.findViewById<ImageView>(R.id.icon).visibility = View.GONE
            view.findViewById<ImageView>(R.id.moreTools).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.moreTools).setOnClickListener {
                // Only which == 1 sends the delete request; any other value does nothing.
                DeleteDialog().setListener {which->
                    if (which==1){
                        // After a successful delete the list is not edited here; the broadcast
                        // message triggers a full reload instead.
                        Api.deletePosts(DeletePostsBody(postsEntry.id,LoginManager.patientId())){
                            EventBus.getDefault().post(Msg(Msg.MSG_ISSUE_DELETE_POSTS))
                        }
                    }
                }.show(supportFragmentManager,"DeleteDialog")
            }

            view.findViewById<TextView>(R.id.title).text = postsEntry.title
            view.findViewById<TextView>(R.id.content).text = postsEntry.content
            view.findViewById<TextView>(R.id.time).text = postsEntry.created_at

            // Statuses 1, 3 and 0 grey the title and only show a toast. Only status 2 opens the
            // detail screen.
            when (postsEntry.r_status) {
                //r_status 0.违规删除 1.审核中 2.已通过 3.未通过审核
                1 -> {
                    view.findViewById<TextView>(R.id.title)
                        .setTextColor(pageRecyclerView.resources.getColor(R.color.colorTextHint,theme))
                    view.setOnClickListener { ToastUtil.showToast(this,"该帖正在审核中") }
                }
                2 -> {
                    view.findViewById<TextView>(R.id.title)
                        .setTextColor(pageRecyclerView.resources.getColor(R.color.colorText,theme))
                    view.setOnClickListener {
                        val intent = Intent(this, CircleArticleDetailActivity::class.java)
                        // The detail screen receives the post id under the "articleId" key.
                        intent.putExtra("articleId", postsEntry.id)
                        startActivity(intent)
                    }
                }
                3 -> {
                    view.findViewById<TextView>(R.id.title)
                        .setTextColor(pageRecyclerView.resources.getColor(R.color.colorTextHint,theme))
                    view.setOnClickListener {
                        ToastUtil.showToast(this,"该帖未通过审核")
                    }
                }
                0 -> {
                    view.findViewById<TextView>(R.id.title)
                        .setTextColor(pageRecyclerView.resources.getColor(R.color.colorTextHint,theme))
                    view.setOnClickListener {
                        ToastUtil.showToast(this,"该帖因违规已被删除") }
                }
            }
        }

        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setEmptyView(EmptyViewFactory.getNoIssueView(this))
        // The first lambda handles pull-to-refresh and the second handles load-more.
        pageRecyclerView.initPage(1, {
            page = 1
            updatePostsList()
        }, {
            page++
            updatePostsList()
        })
    }

    private fun updatePostsList() {
        // Requests the current page with a page size of 10. The first lambda receives the result
        // and the second runs on failure.
        Api.getMyPostsList(LoginManager.patientId(), page, 10, {
            it?.run {
                // Load-more is enabled only when the server total is more than one page, so a
                // total of 10 leaves it off.
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setLoadMoreEnable(it.total>10)
                if(page==1){
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
                    listPosts.clear()
                    listPosts.addAll(it.list)
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                }else{
                    listPosts.addAll(it.list)
                    // For example, with a total of 25, page 2 brings the size to 20, which is
                    // below 25, so loading stays open. Page 3 brings it to 25, and onNoMore ends
                    // paging.
                    if (listPosts.size < it.total) {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).stopLoadingMore()
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                    } else {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).onNoMore("")
                    }
                }
            }
        }, {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        when(msg.what){
            Msg.MSG_ISSUE_DELETE_POSTS ->{
                // Deleting a post shifts every later post forward, so the list is rebuilt from
                // page 1 instead of having one entry removed.
                page = 1
                updatePostsList()
            }
        }
    }
}
