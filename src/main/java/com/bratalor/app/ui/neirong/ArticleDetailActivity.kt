/*
 * Shows one article, chosen by the articleId intent extra, as a single paged list. In order, its
 * sections are a header, the body text, a price block, a recommendation header with videos, a
 * latest-comments header, the comments and an empty-comments note. Article detail, like and
 * collect state, and comment pages each come from Api callbacks that fill the fields and then
 * redraw the list, so the binders show whatever has arrived. postsCommentBody is the one shared
 * draft target: showDialog points it at a comment to reply to, and clearPostsBody, called from the
 * dialog or when the keyboard hides, turns it back into a top-level comment.
 */
package com.bratalor.app.ui.neirong

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.ArticleCommentEntry
import com.bratalor.app.entry.ArticleDetailEntry
import com.bratalor.app.entry.ArticleEntry
import com.bratalor.app.entry.ChildArticleCommentEntry
import com.bratalor.app.entry.request.ArticleCommentBody
import com.bratalor.app.entry.request.GetIntegralBody
import com.bratalor.app.http.Api
import com.bratalor.app.ui.shequ.InformDialog
import com.bratalor.app.ui.shequ.InformSelectionActivity
import com.gyf.barlibrary.ImmersionBar
import com.gyf.barlibrary.OnKeyboardListener
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.util.KeyBoardUtils
import com.jallarix.common.widget.SwipePageRecyclerView
import com.zzhoujay.richtext.RichText
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ArticleDetailActivity : PatientBaseActivity() {
    val listVideoRecommend = mutableListOf<ArticleEntry>()
    var articleDetail: ArticleDetailEntry? = null
    val listArticleComment = mutableListOf<ArticleCommentEntry>()
    /**
     * Last comment page requested; it starts at 0, so the first load-more call asks for page 1.
     */
    private var page = 0
    var isComplete: Boolean = false
    var articleId = 0
    /**
     * Guards the integral request so that it is sent at most once per activity instance.
     */
    private var isGetIntegral = false

    /**
     * Runs on the main thread for every posted Msg, but only MSG_BACK_TO_ARTICLE refetches the
     * detail. That refetch has no completion callback, so the recommendation loader runs only from
     * the first fetch in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        if (msg.what == Msg.MSG_BACK_TO_ARTICLE) {
            updateArticle()
        }
    }
    lateinit var postsCommentBody: ArticleCommentBody//记录对帖子的回复
    var isInit: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_detail)
        findViewById<TextView>(R.id.toolbarTitle).text = "内容详情"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""

        findViewById<TextView>(R.id.toolbarSubtitle)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_more_horiz, 0, 0, 0)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<EditText>(R.id.inputText).setHint("我来说两句")
        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).apply {
            clipChildren = false
        }
        findViewById<ImageView>(R.id.collect).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbarSubtitle).setOnClickListener(ToolbarSubtitleClickListener(this))
        articleId = intent.getIntExtra("articleId", 0)
        // Starts as a top-level comment (type 1 with no p_id) on this article by the current
        // patient; clearPostsBody restores this same state, while showDialog switches it to a type
        // 2 reply.
        postsCommentBody = ArticleCommentBody(articleId, LoginManager.patientId(), "", 1)
        ImmersionBar.with(this).setOnKeyboardListener(object : OnKeyboardListener {
            override fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int) {
                // Hiding the keyboard drops any pending reply target, so a reply begun from the
                // dialog must be sent before the keyboard closes; the typed text stays.
                if (!isShow) clearPostsBody(false)
            }
        }).init()
        // The loader runs after articleDetail is set and before the list is redrawn, and only when
        // the fetch returns non-null.
        updateArticle(RecommendArticleLoader(this))
        RichText.initCacheDir(this)
        findViewById<ImageView>(R.id.addPosts).setOnClickListener(CommentClickListener(this))

        // A null result leaves both buttons unselected; a value of 1 marks the article as liked or
        // collected.
        Api.getLikeCollect(articleId, LoginManager.patientId(), {
            if (it != null) {
                findViewById<ImageView>(R.id.dianZan).isSelected = it.is_zan == 1
                findViewById<ImageView>(R.id.collect).isSelected = it.is_collect == 1
            }
        })
        findViewById<ImageView>(R.id.dianZan).setOnClickListener(LikeClickListener(this))
        findViewById<ImageView>(R.id.collect).setOnClickListener(ArticleDetailCollectClickListener(this))
        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                .apply {
                    // Each listOf(1) section renders exactly one row. These binders read
                    // articleDetail, so their rows stay blank until updateArticle fills it and
                    // redraws.
                    addItem(1, R.layout.item_circle_article_head3, listOf(1)) { view, _ ->
                        val article = articleDetail
                        if (article != null) {
                            view.findViewById<TextView>(R.id.circleHeadTitle).text = article.author_name
                            view.findViewById<TextView>(R.id.articleAuthorSub).text = "/" + article.org_name
                            view.findViewById<TextView>(R.id.articleTitle).text = article.title
                            view.findViewById<TextView>(R.id.time).text = article.updated_at
                        }
                    }
                    addItem(1, R.layout.item_article_detail_text, listOf(1), TextItemBinder(this@ArticleDetailActivity))
                    addItem(1, R.layout.item_look_more2, listOf(1), ArticlePriceBinder(this@ArticleDetailActivity))
                    addItem(1, R.layout.item_zhuanlan, listOf(1)) { view, _ ->
                        view.findViewById<TextView>(R.id.titleDoc).setText("相关推荐")
                        // Requests the reading integral once, after the detail has loaded and
                        // isInit is set. The flag is set before the price check. For is_price 1
                        // with is_pay 0, a priced and unpaid article, no request goes out, and
                        // none is tried again later in this activity.
                        if (articleDetail != null && isInit && !isGetIntegral) {
                            isGetIntegral = true
                            if (articleDetail!!.is_price != 1 || articleDetail!!.is_pay != 0)
                                Api.getIntegral(GetIntegralBody(LoginManager.patientId(), 4), PatientInfoRefreshCallback)
                        }
                        view.findViewById<ImageView>(R.id.moreDoc).visibility = View.INVISIBLE
                    }
                    addItem(1, R.layout.item_video, listVideoRecommend, RecommendVideoBinder(this@ArticleDetailActivity))
                    addItem(1, R.layout.item_zhuanlan2, listOf(1), LatestCommentHeaderBinder)
                    // Bound to listArticleComment, which updateComment replaces on page 1 and
                    // extends on later pages.
                    addItem(1, R.layout.item_comment_article, listArticleComment,
                            CommentBinder(this@apply ,this@ArticleDetailActivity))
                    addItem(1, R.layout.item_no_comment, listOf(1)) { view, _ ->
                        view.findViewById<TextView>(R.id.noComment).visibility = if (listArticleComment.isEmpty()) View.VISIBLE else View.GONE
                    }
                }
                .initPage(1, null) {
                    // The increment comes before the request so that updateComment reads the new
                    // page; a failed request rolls it back.
                    page++
                    updateComment()
                }
    }

    private fun updateArticle(complete: (() -> Unit)? = null) {
        Api.getArticleDetail(articleId, LoginManager.patientId(), {
            if (it != null) {
                articleDetail = it
                isComplete = false
                complete?.invoke()
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
            }
        }
        )
    }

    private fun updateComment() {
        Api.getArticleCommentList(articleId, page, 10, {
            if (it != null) {
                // Load-more is offered only when the total exceeds one page of 10.
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setLoadMoreEnable(it.total > 10)
                // Page 1 replaces the list and ends the refresh; later pages append to it.
                if (page == 1) {
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
                    listArticleComment.clear()
                    listArticleComment.addAll(it.list)
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                } else {
                    listArticleComment.addAll(it.list)
                    // Example with total 25: page 2 brings the list to 20 and stops the spinner.
                    // Page 3 brings it to 25, which reaches the total and ends paging.
                    if (listArticleComment.size >= it.total) {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).onNoMore("")
                    } else {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).stopLoadingMore()
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                    }
                }
            }
        }, {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
        })
    }

    internal fun showDialog(item: ArticleCommentEntry, child: ChildArticleCommentEntry? = null) {
        val informDialog = InformDialog().also {
            it.arguments = Bundle().also { bundle ->
                bundle.putBoolean("isMy", (child?.patient_id ?: item.patient_id) == LoginManager.patientId())
            }
        }
        informDialog.setListener {
            when (it) {
                0
                -> clearPostsBody()
                1//回复
                -> {
                    // p_id is always the top-level comment's id, even for a reply to a child.
                    // p_patient_id names the child's author, or is null for a reply to the top
                    // comment itself.
                    postsCommentBody.p_id = item.id
                    postsCommentBody.type = 2
                    if (child == null) {
                        postsCommentBody.p_patient_id = null
                        findViewById<EditText>(R.id.inputText).setHint("回复：" + item.patient_name)
                    } else {
                        postsCommentBody.p_patient_id = child.patient_id
                        findViewById<EditText>(R.id.inputText).setHint("回复：" + child.patient_name)
                    }
                    // Opening the keyboard keeps the reply target; hiding it clears the target
                    // through the keyboard listener.
                    KeyBoardUtils.openKeybord(findViewById<EditText>(R.id.inputText), this@ArticleDetailActivity)
                }
                2//举报
                -> {
                    startActivity(Intent(this@ArticleDetailActivity, InformSelectionActivity::class.java)
                            .apply {
                                putExtra("type", 1)
                                // Reports the child reply when one was tapped, otherwise the top
                                // comment.
                                putExtra("accusationId", if (child != null) child.id else item.id)
                            })
                }
                3//举报自己的评论
                -> ToastUtil.showToast(this, "不能举报自己")
            }
        }
                .show(supportFragmentManager, "InformDialog")
    }

    /**
     * 清空评论信息
     */
    internal fun clearPostsBody(clearText: Boolean = true) {
        // Restores the top-level comment state that onCreate set up.
        postsCommentBody.p_id = null
        postsCommentBody.p_patient_id = null
        postsCommentBody.type = 1
        findViewById<EditText>(R.id.inputText).setHint("我来说两句")
        // Passing false keeps the typed text, as the keyboard listener does.
        if (clearText) findViewById<EditText>(R.id.inputText).setText("")
    }
}
