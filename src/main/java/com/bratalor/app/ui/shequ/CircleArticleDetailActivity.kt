/*
 * Shows one circle post with its comment thread, and lets the current patient like it, comment on
 * it, reply to comments, share it to WeChat and report it. The post id from the launching intent
 * drives the start-up requests: the post detail, the like state and, through the list's page
 * callback, paged comments. One PageRecyclerView stacks several sections whose binders read the
 * shared postsDetail and listPostsComment fields, so each fetch only updates those fields and
 * calls notifyDataSetChanged. A single PostsCommentBody is reused for every submission: showDialog
 * turns it into a reply, clearPostsBody turns it back into a top-level comment, and the send
 * button posts it.
 */
package com.bratalor.app.ui.shequ

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dhh.rxlifecycle2.RxLifecycle
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.ChildPostsCommentEntry
import com.bratalor.app.entry.PostsCommentEntry
import com.bratalor.app.entry.PostsDetailEntry
import com.bratalor.app.entry.request.CircleLikeBody
import com.bratalor.app.entry.request.PostsCommentBody
import com.bratalor.app.http.Api
import com.bratalor.app.ui.neirong.CommentDetailDialog
import com.gyf.barlibrary.ImmersionBar
import com.pdog.dimension.getDp
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.http.CustomException
import com.jallarix.common.util.KeyBoardUtils
import com.jallarix.common.util.WxShareAndLoginUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.jallarix.common.widget.PageRecyclerView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_article_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleArticleDetailActivity : PatientBaseActivity() {
    /**
     * Comment page last requested; it starts at 0 because the page callback increments it before
     * each fetch, so the first request asks for page 1.
     */
    private var page = 0
    /**
     * Null until getPostsDetail returns; the header, content and share code all skip their work
     * while it is null.
     */
    var postsDetail: PostsDetailEntry? = null
    /**
     * The same list object is handed to the comment section, so updateComment changes what that
     * section shows by mutating it in place.
     */
    val listPostsComment = mutableListOf<PostsCommentEntry>()
    var articleId = 0
    /**
     * Assigned in onCreate before any listener that reads it can fire.
     */
    lateinit var postsCommentBody: PostsCommentBody
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_detail)
        toolbarTitle.text = "信号栏"
        toolbarSubtitle.text = ""
        toolbarSubtitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_more_horiz, 0, 0, 0)

        toolbarBack.setOnClickListener { finish() }
        collect.visibility = View.GONE
        toolbarSubtitle.visibility = View.INVISIBLE
        toolbarSubtitle.setOnClickListener {
            // The dialog reports a code: 1 shares to a WeChat friend, 2 shares to the WeChat
            // timeline, 3 opens the report screen for this post.
            ShareDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("isPay", false)
                }
            }.setListener {
                when (it) {
                    1 -> {
                        postsDetail?.apply {
                            // The share work runs on a new thread and is bound to onDestroy, so it
                            // is dropped if the activity is destroyed first.
                            Observable.just(0)
                                .compose(RxLifecycle.with(this@CircleArticleDetailActivity).bindOnDestroy())
                                .subscribeOn(Schedulers.newThread())
                                .subscribe {
                                    postsDetail?.apply {
                                        // imageUrl ends as the last non-empty img_urls across the
                                        // content blocks, or an empty string if none has one; for
                                        // blocks [image a, text, image b] it is b.
                                        var imageUrl = ""
                                        this.content.forEach {
                                            if (!it.img_urls.isNullOrEmpty()) {
                                                imageUrl = it.img_urls ?: ""
                                            }
                                        }
                                        WxShareAndLoginUtils.WxUrlShare(
                                            this@CircleArticleDetailActivity,
                                            "http://www.share-link.example",
                                            this.title,
                                            this.content_sub,
                                            imageUrl,
                                            WxShareAndLoginUtils.WECHAT_FRIEND
                                        )
                                    }
                                }

                        }
                    }
                    // Same as code 1 except for the scene constant passed to the share call.
                    2 -> {
                        postsDetail?.apply {
                            Observable.just(0)
                                .compose(RxLifecycle.with(this@CircleArticleDetailActivity).bindOnDestroy())
                                .subscribeOn(Schedulers.newThread())
                                .subscribe {
                                    postsDetail?.apply {
                                        var imageUrl = ""
                                        this.content.forEach {
                                            if (!it.img_urls.isNullOrEmpty()) {
                                                imageUrl = it.img_urls ?: ""
                                            }
                                        }
                                        WxShareAndLoginUtils.WxUrlShare(
                                            this@CircleArticleDetailActivity,
                                            "http://www.share-link.example",
                                            this.title,
                                            this.content_sub,
                                            imageUrl,
                                            SendMessageToWX.Req.WXSceneTimeline
                                        )
                                    }
                                }


                        }
                    }
                    3 -> {
                        postsDetail?.apply {
                            val intent = Intent(this@CircleArticleDetailActivity, InformSelectionActivity::class.java)
                            // Post reports are sent with type 4, while comment reports in
                            // showDialog use type 3.
                            intent.putExtra("type", 4)
                            intent.putExtra("accusationId", this.id)
                            startActivity(intent)
                        }
                    }
                }
            }
                .show(supportFragmentManager, "ShareDialog")
        }
        articleId = intent.getIntExtra("articleId", 0)
        // Type 1 with no parent id is a top-level comment; articleId is 0 if the intent had no
        // extra.
        postsCommentBody = PostsCommentBody(articleId, LoginManager.patientId(), "", 1)
        // Whenever the keyboard hides, the reply target is reset (the typed text stays), so a
        // reply set up in showDialog only lasts while the keyboard is open.
        ImmersionBar.with(this).setOnKeyboardListener { isPopup, keyboardHeight ->
            if (!isPopup) {
                clearPostsBody(false)
            }
        }
            .init()
        Api.getPostsDetail(articleId) {
            it?.let {
                postsDetail = it

                // Redraws the header and content sections, whose binders read postsDetail.
                pageRecyclerView.notifyDataSetChanged()
            }

        }
        addPosts.setOnClickListener {

            // Leading and trailing spaces are trimmed, so a whitespace-only input counts as empty.
            postsCommentBody.content = inputText.text.trim().toString()
            val length = postsCommentBody.content.length
            if (length == 0) {
                ToastUtil.showToast(this@CircleArticleDetailActivity, "评论不能为空")
                return@setOnClickListener
            } else if (length > 0) {
                // The new comment is not added to listPostsComment locally; the list only changes
                // on the next page fetch. Errors that are not CustomException show nothing.
                Api.addPostsComment(postsCommentBody, {
                    clearPostsBody()
                    KeyBoardUtils.closeKeybord(inputText, this@CircleArticleDetailActivity)
                    ToastUtil.showToast(this@CircleArticleDetailActivity, "评论成功,待审核")
                }, {
                    if (it is CustomException) {
                        ToastUtil.showToast(this@CircleArticleDetailActivity, it.msg)
                    }
                })
            }
        }
        Api.isZanPosts(articleId, LoginManager.patientId()) {
            // Sets the initial like state; the click handler below relies on isSelected mirroring
            // the server.
            dianZan.isSelected = it
        }
        dianZan.setOnClickListener {
            // Sends 1 to like when not yet selected and 0 to unlike; the view flips only in the
            // success callback, so a failed call leaves it unchanged.
            Api.zanPosts(CircleLikeBody(articleId, LoginManager.patientId(), if (!dianZan.isSelected) 1 else 0)) {
                if (dianZan.isSelected) {
                    ToastUtil.showToast(this@CircleArticleDetailActivity, "点赞取消")
                } else {
                    ToastUtil.showToast(this@CircleArticleDetailActivity, "点赞成功")
                }
                dianZan.isSelected = !dianZan.isSelected
                // Tells EventBus subscribers that a like changed.
                EventBus.getDefault().post(Msg(Msg.MSG_ZAN_POSTS))
            }
        }
        // Single header row; before the detail arrives the binder writes nothing and the row keeps
        // its layout defaults.
        pageRecyclerView.addItem(1, R.layout.item_circle_article_head2, listOf(1)) { itemView, position ->
            postsDetail?.apply {
                Glide.with(this@CircleArticleDetailActivity)
                    .load(this.patient_img)
                    .placeholder(R.mipmap.ic_gr_mrentx)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(itemView.findViewById<ImageView>(R.id.circleHeadCover))
                itemView.findViewById<TextView>(R.id.circleHeadTitle).text = this.patient_name
                itemView.findViewById<TextView>(R.id.time).text = this.created_at
                itemView.findViewById<TextView>(R.id.articleTitle).text = this.title
            }
        }
        // The count is a lambda, so it is read again on each refresh: 0 before the detail loads,
        // then one row per content block.
        pageRecyclerView.addItem(1, R.layout.item_posts_content2, { postsDetail?.content?.size ?: 0 }) { itemView, position ->
            postsDetail?.apply {
                val itemContent = this.content[position]
                // Both branches set visibility because rows are reused and would otherwise keep
                // the state of an earlier block.
                if (!itemContent.img_urls.isNullOrEmpty()) {
                    itemView.findViewById<ImageView>(R.id.issueImage).visibility = View.VISIBLE
                    Glide.with(this@CircleArticleDetailActivity)
                        .load(itemContent.img_urls)
                        .into(itemView.findViewById<ImageView>(R.id.issueImage))
                } else {
                    itemView.findViewById<ImageView>(R.id.issueImage).visibility = View.GONE
                }
                if ((itemContent.content?.length ?: 0) > 0) {
                    itemView.findViewById<TextView>(R.id.issueText).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.issueText).text = itemContent.content
                } else {
                    itemView.findViewById<TextView>(R.id.issueText).visibility = View.GONE
                }
            }
        }
        pageRecyclerView.addItem(1, R.layout.item_zhuanlan2, listOf(1)) { itemView, position ->
            itemView.setPadding(getDp(16), getDp(20), getDp(16), getDp(14))
            itemView.findViewById<TextView>(R.id.title).text = "评论"
        }
        // One row per top-level comment, bound from listPostsComment by position.
        pageRecyclerView.addItem(1, R.layout.item_comment_article, listPostsComment) { itemView, position ->
            val comment = listPostsComment[position]
            Glide.with(this@CircleArticleDetailActivity)
                .load(comment.patient_img)
                .placeholder(R.mipmap.ic_gr_mrentx)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(itemView.findViewById<ImageView>(R.id.headImage))
            itemView.findViewById<ImageView>(R.id.commentMore).setOnClickListener {
                showDialog(comment)
            }
            itemView.findViewById<TextView>(R.id.commentName).text = comment.patient_name
            itemView.findViewById<TextView>(R.id.commentTime).text = comment.created_at
            itemView.findViewById<TextView>(R.id.commentContent).text = comment.content
            val childrenComment = comment.child
            // Hidden explicitly because a reused row may have shown another comment's replies.
            if (childrenComment.isNullOrEmpty()) {
                itemView.findViewById<PageRecyclerView>(R.id.subComment).visibility = View.GONE
            } else {
                itemView.findViewById<PageRecyclerView>(R.id.subComment).apply {
                    this.visibility = View.VISIBLE
                    // The row's nested list is cleared before adding sections, since the same view
                    // is bound to other comments and sections would otherwise pile up.
                    this.clearItem()
                    this.addItem(1, R.layout.item_comment_sub, comment.child) { itemView, position ->
                        val subComment = comment.child[position]
                        // A positive p_patient_id marks a reply to another reply and shows both
                        // names; otherwise only the author name precedes the text.
                        if (subComment.p_patient_id > 0) {
                            itemView.findViewById<TextView>(R.id.subCommentItem).apply {
                                val content =
                                    SpannableString("${subComment.patient_name} 回复了 ${subComment.p_patient_name}：${subComment.content}")
                                // Both names are coloured; with author "Ann" (3) and target "Bo"
                                // (2) the spans cover 0–3 and 8–10.
                                content.setSpan(
                                    ForegroundColorSpan(
                                        pageRecyclerView.resources.getColor(
                                            R.color.colorPrimary,
                                            theme
                                        )
                                    ),
                                    0,
                                    subComment.patient_name.length,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                                // 5 is the length of " 回复了 " between the two names
                                content.setSpan(
                                    ForegroundColorSpan(
                                        pageRecyclerView.resources.getColor(
                                            R.color.colorPrimary,
                                            theme
                                        )
                                    ),
                                    subComment.patient_name.length + 5,
                                    subComment.p_patient_name.length + subComment.patient_name.length + 5,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                                this.text = content
                            }
                        } else {
                            itemView.findViewById<TextView>(R.id.subCommentItem).run {
                                val content =
                                    SpannableString("${subComment.patient_name}：${subComment.content}")
                                content.setSpan(
                                    ForegroundColorSpan(
                                        pageRecyclerView.resources.getColor(
                                            R.color.colorPrimary,
                                            theme
                                        )
                                    ),
                                    0,
                                    subComment.patient_name.length,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                                this.text = content
                            }
                        }
                        itemView.findViewById<ImageView>(R.id.subCommentMore).setOnClickListener {
                            showDialog(comment, subComment)
                        }
                    }
                    // Always one extra row after the replies, whatever their count, that opens the
                    // full reply thread.
                    this.addItem(1, R.layout.item_comment_sub_more, { 1 }) { itemView, position ->
                        itemView.findViewById<TextView>(R.id.subCommentNum).text =
                            "查看全部回复"
                        itemView.findViewById<TextView>(R.id.subCommentNum).setOnClickListener {

                            // The dialog gets the whole top-level comment plus this post's id as
                            // circleId.
                            CommentDetailDialog().apply {
                                arguments = Bundle().apply {
                                    putParcelable("comment", comment)
                                    putInt("type", 0)
                                    putInt("circleId", articleId)
                                    putBoolean("cannotComment",false)
                                }
                            }.show(supportFragmentManager, "CommentDetailDialog")
                        }
                    }
                    this.initPage(1)
                }
            }


        }
        // Always one row; its text is visible only while no comments are loaded.
        pageRecyclerView.addItem(1, R.layout.item_no_comment, listOf(1)) { itemView, position ->
            itemView.findViewById<TextView>(R.id.noComment).visibility =
                if (listPostsComment.isEmpty()) View.VISIBLE else View.GONE
        }
        // Each page request bumps page and fetches it; updateComment treats page 1 as a reset.
        pageRecyclerView.initPage(1, null) {
            page += 1
            updateComment()
        }

    }

    /**
     * Opens the action dialog for a top-level comment, or for one of its replies when childComment
     * is given.
     */
    private fun showDialog(comment: PostsCommentEntry, childComment: ChildPostsCommentEntry? = null) {
        InformDialog().apply {
            arguments = Bundle().apply {
                // isMy is true when the tapped reply, or else the comment, is the current patient's.
                putBoolean("isMy", (childComment?.patient_id ?: comment.patient_id) == LoginManager.patientId())
            }
        }.setListener {
            // Listener codes: 0 resets the input, 1 starts a reply, 2 opens the report screen, 3
            // shows a toast.
            when (it) {
                0 -> {
                    clearPostsBody()
                }
                1 -> {
                    // p_id is always the top-level comment's id, even when replying to a reply;
                    // p_patient_id is what tells the two cases apart.
                    postsCommentBody.p_id = comment.id
                    postsCommentBody.type = 2
                    if (childComment == null) {
                        postsCommentBody.p_patient_id = null
                        inputText.hint = "回复：${comment.patient_name}"
                    } else {
                        postsCommentBody.p_patient_id = childComment.patient_id
                        inputText.hint = "回复：${childComment.patient_name}"
                    }
                    // Opening the keyboard matters here, because hiding it later resets this reply
                    // through clearPostsBody(false).
                    KeyBoardUtils.openKeybord(inputText, this@CircleArticleDetailActivity)
                }
                2 -> {
                    val intent = Intent(this@CircleArticleDetailActivity, InformSelectionActivity::class.java)
                    intent.putExtra("type", 3)
                    // The report targets the reply if one was tapped, else the top-level comment.
                    intent.putExtra("accusationId", childComment?.id ?: comment.id)
                    startActivity(intent)
                }
                3 -> ToastUtil.showToast(this, "不能举报自己")
            }
        }.show(supportFragmentManager, "InformDialog")
    }

    /**
     * Turns the shared body back into a top-level comment on the post; clearText false keeps the
     * typed text, as the keyboard listener uses.
     */
    fun clearPostsBody(clearText: Boolean = true) {
        postsCommentBody.p_id = null
        postsCommentBody.p_patient_id = null
        postsCommentBody.type = 1
        inputText.hint = "回复楼主"
        if (clearText) inputText.setText("")
    }

    private fun updateComment() {
        // Fetches page `page` with a page size of 10.
        Api.getPostsCommentList(articleId, page, 10, {
            if (it == null) {
                return@getPostsCommentList
            }
            // Load-more stays on only while the total exceeds one page; a total of 7 disables it
            // after the first page.
            pageRecyclerView.setLoadMoreEnable(it.total > 10)
            // Page 1 replaces the list and ends the refresh state; later pages append.
            if (page == 1) {
                pageRecyclerView.complete()
                listPostsComment.clear()
                listPostsComment.addAll(it.list)
                pageRecyclerView.notifyDataSetChanged()
            } else {
                listPostsComment.addAll(it.list)
                // With total 25: page 2 brings the list to 20, under 25, so loading stops and the
                // list redraws; page 3 brings it to 25, which calls onNoMore.
                if (listPostsComment.size >= it.total) {
                    pageRecyclerView.onNoMore("")
                } else {
                    pageRecyclerView.stopLoadingMore()
                    pageRecyclerView.notifyDataSetChanged()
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
