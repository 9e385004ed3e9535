/*
 * Shows one top-level comment on a post or an article with its paged replies, in a bottom dialog
 * that has an input box for posting replies. The "type" argument picks the branch: 0 uses the post
 * entry, body and reply list, and 1 uses the article ones. Every later method switches on the same
 * value, so only the matching lateinit body is touched. onCreateView reads the arguments, builds
 * the reply body and registers header, divider and reply rows on the paging list, whose load
 * callback raises page and fetches the next batch of replies. Tapping a row's more icon opens
 * InformDialog, whose result resets the body, aims it at that comment or reply, or starts a report
 * screen, while keyboard state decides whether cancel and back close the keyboard or the dialog.
 */
package com.bratalor.app.ui.neirong

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.entry.ArticleCommentEntry
import com.bratalor.app.entry.ChildArticleCommentEntry
import com.bratalor.app.entry.ChildPostsCommentEntry
import com.bratalor.app.entry.PostsCommentEntry
import com.bratalor.app.entry.request.ArticleCommentBody
import com.bratalor.app.entry.request.PostsCommentBody
import com.bratalor.app.http.Api
import com.bratalor.app.ui.shequ.InformDialog
import com.bratalor.app.ui.shequ.InformSelectionActivity
import com.gyf.barlibrary.ImmersionBar
import com.jallarix.common.base.BaseDialog
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.http.CustomException
import com.jallarix.common.util.BarUtils
import com.jallarix.common.util.KeyBoardUtils
import com.jallarix.common.widget.SwipePageRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommentDetailDialog : BaseDialog() {
    /**
     * Picks the post branch (0) or the article branch (1). It is read from the arguments in
     * onCreateView before the type switches there, and clearBody and the send button switch on it
     * again later.
     */
    private var type = 0
    /**
     * Top comment taken from the "comment" argument. Only the entry matching type is set; the
     * other stays null for the dialog's lifetime.
     */
    private var postsComment: PostsCommentEntry? = null
    private var articleComment: ArticleCommentEntry? = null
    /**
     * Replies shown below the header and divider rows. They are replaced on page 1 and appended on
     * later pages by the update methods, and read by index when reply rows are bound.
     */
    private val listChildPostsComment = mutableListOf<ChildPostsCommentEntry>()
    private val listChildArticleComment = mutableListOf<ChildArticleCommentEntry>()
    /**
     * Built only in the type-0 branch of onCreateView. Reading it while type is 1 would throw
     * UninitializedPropertyAccessException, which is why every use sits behind a switch on type.
     */
    private lateinit var postsCommentBody: PostsCommentBody
    private lateinit var articleCommentBody: ArticleCommentBody
    /**
     * Kept in step by the ImmersionBar keyboard listener. The cancel button and the back key read
     * it to decide between closing the keyboard and dismissing the dialog.
     */
    private var isSoftKeyboardShow = false
    /**
     * Adapter position of the row whose more icon was last tapped: 0 for the header and list index
     * plus 2 for a reply. It is scrolled to when the keyboard opens.
     */
    private var currentPosition = 0
    /**
     * Last requested page of replies. It starts at 0, so the first load callback raises it to 1,
     * and the update methods treat page 1 as a fresh list.
     */
    private var page = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(
                R.layout.dialog_comment_detail, container, false)
        // Closes the keyboard first if it is up, then reports 0 to the listener and dismisses. If
        // the activity is null while the keyboard is shown, the click returns before reporting or
        // dismissing.
        view.findViewById<ImageView>(R.id.cancel).setOnClickListener {
            if (isSoftKeyboardShow) {
                KeyBoardUtils.closeKeybord(view.findViewById(R.id.inputText), activity
                        ?: return@setOnClickListener)
            }
            listener?.invoke(0)
            dismiss()
        }
        // Missing arguments fall back to the post branch.
        type = arguments?.getInt("type") ?: 0
        // Sizes a spacer view to the navigation bar height so the input row sits above the bar.
        view.findViewById<View>(R.id.bgNavigationBar).apply {
            layoutParams = (layoutParams).apply {
                height = BarUtils.getNavigationBarHeight(
                        view.context).toInt()
            }
        }

        ImmersionBar.with(this).apply {
            setOnKeyboardListener { isPopup, _ ->
                isSoftKeyboardShow = isPopup
                // Hiding the keyboard drops any reply target but keeps the typed text, so the
                // next post goes back to replying to the top comment.
                if (!isPopup) {
                    clearBody(view, false)
                } else {
                    // When the keyboard opens, scrolls to the row being answered, since the raised
                    // keyboard can push it out of view.
                    view.findViewById<SwipePageRecyclerView>(
                            R.id.pageRecyclerView).recyclerView.scrollToPosition(currentPosition)
                }
            }
        }.init()

        view.findViewById<ImageView>(R.id.addPosts).setOnClickListener {
            // A true cannotComment argument blocks posting with a toast before any body field is
            // written.
            if (arguments?.getBoolean("cannotComment") == true) {
                ToastUtil.showToast(activity, "您未购买此内容")
                return@setOnClickListener
            }
            when (type) {
                0 -> {
                    // The trimmed input becomes the body content; only non-empty text is sent.
                    postsCommentBody.content = view.findViewById<EditText>(
                            R.id.inputText).text.trim().toString()
                    when {
                        postsCommentBody.content.isEmpty() -> {
                            ToastUtil.showToast(activity, "评论不能为空")
                            return@setOnClickListener
                        }
                        postsCommentBody.content.isNotEmpty() -> {
                            // On success, clearBody aims the body back at the top comment and
                            // empties the input, and the keyboard closes. Only CustomException
                            // failures show their message; other errors pass silently.
                            Api.addPostsComment(postsCommentBody, {
                                clearBody(view)
                                activity?.apply {
                                    KeyBoardUtils.closeKeybord(view.findViewById<EditText>(R.id.inputText), this)
                                    ToastUtil.showToast(this, "评论成功,待审核")
                                }
                            }) {
                                if (it is CustomException) {
                                    ToastUtil.showToast(activity, it.msg)
                                }
                            }
                        }
                    }
                }
                1 -> {
                    articleCommentBody.content = view.findViewById<EditText>(
                            R.id.inputText).text.trim().toString()
                    when {
                        articleCommentBody.content.isEmpty() -> {
                            ToastUtil.showToast(activity, "评论不能为空")
                            return@setOnClickListener
                        }
                        articleCommentBody.content.isNotEmpty() -> {
                            // Same flow as the post branch, using the article body and the article
                            // endpoint.
                            Api.addArticleComment(articleCommentBody, {
                                clearBody(view)
                                activity?.apply {
                                    KeyBoardUtils.closeKeybord(view.findViewById<EditText>(R.id.inputText), this)
                                    ToastUtil.showToast(this, "评论成功,待审核")
                                }
                            }) {
                                if (it is CustomException) {
                                    ToastUtil.showToast(activity, it.msg)
                                }
                            }
                        }
                    }
                }
            }
        }
        when (type) {
            0 -> {
                // The circle id defaults to 0 when absent. The body starts with empty content and
                // the top comment's id, the same state clearBody restores.
                postsComment = arguments?.getParcelable("comment")
                postsCommentBody = PostsCommentBody(
                        arguments?.getInt("circleId")
                                ?: 0, LoginManager.patientId(), "", 2,
                        postsComment?.id
                )

                view.findViewById<SwipePageRecyclerView>(
                        R.id.pageRecyclerView).apply {
                    // Header row: a single item (the count lambda returns 1) bound from
                    // postsComment. Its more icon sets currentPosition to 0 and opens InformDialog
                    // for the top comment.
                    addItem(1, R.layout.item_comment_article_simple,
                            { 1 }, { v, _ ->
                        postsComment?.apply {
                            Glide.with(this@CommentDetailDialog)
                                    .load(patient_img)
                                    .placeholder(R.mipmap.ic_gr_mrentx)
                                    .apply(RequestOptions.bitmapTransform(
                                            CircleCrop()))
                                    .into(v.findViewById(R.id.headImage))
                            v.findViewById<ImageView>(R.id.commentMore)
                                    .setOnClickListener {
                                        currentPosition = 0
                                        showPostsDialog(view, this)
                                    }
                            v.findViewById<TextView>(R.id.commentName).text = patient_name
                            v.findViewById<TextView>(R.id.commentTime).text = created_at
                            v.findViewById<TextView>(R.id.commentContent).text = content
                        }
                    })
                    // Single divider row between the header and the replies. Together with the
                    // header it shifts every reply position by 2.
                    addItem(1, R.layout.item_comment_divider, { 1 })
                    // One reply row per entry in listChildPostsComment, bound by its index in that
                    // list.
                    addItem(1, R.layout.item_comment_article_simple,
                            listChildPostsComment, { v, position ->
                        val childComment = listChildPostsComment[position]
                        Glide.with(this@CommentDetailDialog)
                                .load(childComment.patient_img)
                                .placeholder(R.mipmap.ic_gr_mrentx)
                                .apply(RequestOptions.bitmapTransform(
                                        CircleCrop()))
                                .into(v.findViewById(R.id.headImage))
                        v.findViewById<ImageView>(R.id.commentMore).setOnClickListener {
                            // skip the header comment and the divider rows
                            currentPosition = position + 2
                            // If postsComment is null, the tap does nothing.
                            showPostsDialog(view, postsComment ?: return@setOnClickListener,
                                    childComment)
                        }
                        v.findViewById<TextView>(R.id.commentName).text = childComment.patient_name
                        v.findViewById<TextView>(R.id.commentTime).text = childComment.created_at
                        // A positive p_patient_id marks a reply aimed at another user, so "@" and
                        // that user's name are appended and colored. Example: content "ok" (length
                        // 2) and name "Ann" give "ok@Ann", with the span from 2 to 2+3+1=6
                        // covering "@Ann".
                        if (childComment.p_patient_id > 0) {
                            v.findViewById<TextView>(R.id.commentContent).text =
                                    SpannableString(childComment.content + "@" +
                                            childComment.p_patient_name).apply {
                                        setSpan(ForegroundColorSpan(resources
                                                .getColor(R.color.colorPrimary, activity?.theme)),
                                                childComment.content.length, childComment.content
                                                .length + childComment.p_patient_name.length + 1,
                                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                    }
                        } else {
                            v.findViewById<TextView>(R.id.commentContent).text =
                                    childComment.content
                        }
                    })
                    // The load callback raises page before fetching, so each call asks for the
                    // next page. A failed fetch past page 1 rolls the number back inside
                    // updatePostsComment.
                    initPage(1, null, {
                        page++
                        updatePostsComment(view)
                    })
                }
            }
            1 -> {
                // Article branch: the article id defaults to 0, and the body starts aimed at the
                // top comment as in the post branch.
                articleComment = arguments?.getParcelable("comment")
                articleCommentBody = ArticleCommentBody(
                        arguments?.getInt("articleId")
                                ?: 0, LoginManager.patientId(), "", 2,
                        articleComment?.id
                )
                view.findViewById<SwipePageRecyclerView>(
                        R.id.pageRecyclerView).apply {
                    // Same header, divider and reply layout as the post branch, bound from
                    // articleComment, whose avatar comes from head_img.
                    addItem(1, R.layout.item_comment_article_simple,
                            { 1 }, { v, _ ->
                        articleComment?.apply {
                            Glide.with(this@CommentDetailDialog)
                                    .load(head_img)
                                    .placeholder(R.mipmap.ic_gr_mrentx)
                                    .apply(RequestOptions.bitmapTransform(
                                            CircleCrop()))
                                    .into(v.findViewById(R.id.headImage))
                            v.findViewById<ImageView>(R.id.commentMore)
                                    .setOnClickListener {
                                        currentPosition = 0
                                        showArticleDialog(view, this)
                                    }
                            v.findViewById<TextView>(R.id.commentName).text = patient_name
                            v.findViewById<TextView>(R.id.commentTime).text = created_at
                            v.findViewById<TextView>(R.id.commentContent).text = content
                        }
                    })
                    // Divider row that, with the header, offsets reply positions by 2.
                    addItem(1, R.layout.item_comment_divider, { 1 })
                    addItem(1, R.layout.item_comment_article_simple,
                            listChildArticleComment, { v, position ->
                        val childComment = listChildArticleComment[position]
                        // Reply avatars for articles come from head_img rather than patient_img.
                        Glide.with(this@CommentDetailDialog)
                                .load(childComment.head_img)
                                .placeholder(R.mipmap.ic_gr_mrentx)
                                .apply(RequestOptions.bitmapTransform(
                                        CircleCrop()))
                                .into(v.findViewById(R.id.headImage))

                        v.findViewById<ImageView>(R.id.commentMore).setOnClickListener {
                            // skip the header comment and the divider rows
                            currentPosition = position + 2
                            showArticleDialog(view, articleComment ?: return@setOnClickListener,
                                    childComment)
                        }
                        v.findViewById<TextView>(R.id.commentName).text = childComment.patient_name
                        v.findViewById<TextView>(R.id.commentTime).text = childComment.created_at
                        // Same "@name" highlighting as the post replies, with the span covering
                        // "@" plus the name.
                        if (childComment.p_patient_id > 0) {
                            v.findViewById<TextView>(R.id.commentContent).text =
                                    SpannableString(childComment.content + "@" +
                                            childComment.p_patient_name).apply {
                                        setSpan(ForegroundColorSpan(resources
                                                .getColor(R.color.colorPrimary, activity?.theme)),
                                                childComment.content.length, childComment.content
                                                .length + childComment.p_patient_name.length + 1,
                                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                                    }
                        } else {
                            v.findViewById<TextView>(R.id.commentContent).text =
                                    childComment.content
                        }
                    })
                    // Loads article replies page by page through updateArticleComment.
                    initPage(1, null, {
                        page++
                        updateArticleComment(view)
                    })
                }
            }
        }
        return view
    }

    /**
     * Opens InformDialog for the top comment, or for one reply when childComment is given, and
     * acts on the code it returns. Code 0 resets the body, 1 aims the next post at this thread, 2
     * opens the report screen for the tapped item and 3 shows a toast.
     */
    private fun showPostsDialog(v: View, comment: PostsCommentEntry, childComment: ChildPostsCommentEntry? = null) {
        InformDialog().apply {
            arguments = Bundle().apply {
                // isMy is computed from the tapped reply's author, or else the top comment's.
                putBoolean("isMy", (childComment?.patient_id ?: comment.patient_id) == LoginManager.patientId())
            }
        }.setListener({
            if (it == 0) {
                clearBody(v)
            } else if (it == 1) {
                v.findViewById<EditText>(R.id.inputText).requestFocus()
                // p_id always stays the top comment's id, even when answering a reply. Only
                // p_patient_id names the user being answered, and it is null when answering the
                // top comment.
                postsCommentBody.p_id = comment.id
                postsCommentBody.type = 2
                if (childComment == null) {
                    postsCommentBody.p_patient_id = null
                    v.findViewById<EditText>(R.id.inputText).hint =
                            "回复：" + comment.patient_name
                } else {
                    postsCommentBody.p_patient_id = childComment.patient_id
                    v.findViewById<EditText>(R.id.inputText).hint =
                            "回复：" + childComment.patient_name
                }
                // Opening the keyboard also fires the keyboard listener, which scrolls to
                // currentPosition. With no activity, the keyboard is not opened but the body and
                // hint are already changed.
                KeyBoardUtils.openKeybord(v.findViewById<EditText>(R.id.inputText), activity
                        ?: return@setListener)
            } else if (it == 2) {
                // The report screen gets type 3 for posts and the id of the tapped reply, falling
                // back to the top comment's id when no reply was tapped.
                startActivity(Intent(activity ?: return@setListener,
                        InformSelectionActivity::class.java).apply {
                    putExtra("type", 3)
                    putExtra("accusationId", childComment?.id ?: comment.id)
                })
            } else if (it == 3) {
                ToastUtil.showToast(activity ?: return@setListener, "不能举报自己")
            }
        }).show(activity?.supportFragmentManager, "InformDialog")
    }

    /**
     * Article counterpart of showPostsDialog. It edits articleCommentBody and passes type 1 to the
     * report screen; the rest of the handling is the same.
     */
    private fun showArticleDialog(v: View, comment: ArticleCommentEntry, childComment: ChildArticleCommentEntry? = null) {
        InformDialog().apply {
            arguments = Bundle().apply {
                putBoolean("isMy", (childComment?.patient_id ?: comment.patient_id) == LoginManager.patientId())
            }
        }.setListener({
            if (it == 0) {
                clearBody(v)
            } else if (it == 1) {
                v.findViewById<EditText>(R.id.inputText).requestFocus()
                articleCommentBody.p_id = comment.id
                articleCommentBody.type = 2
                if (childComment == null) {
                    articleCommentBody.p_patient_id = null
                    v.findViewById<EditText>(R.id.inputText).hint =
                            "回复：" + comment.patient_name
                } else {
                    articleCommentBody.p_patient_id = childComment.patient_id
                    v.findViewById<EditText>(R.id.inputText).hint =
                            "回复：" + childComment.patient_name
                }
                KeyBoardUtils.openKeybord(v.findViewById<EditText>(R.id.inputText), activity
                        ?: return@setListener)
            } else if (it == 2) {
                startActivity(Intent(activity ?: return@setListener,
                        InformSelectionActivity::class.java).apply {
                    putExtra("type", 1)
                    putExtra("accusationId", childComment?.id ?: comment.id)
                })
            } else if (it == 3) {
                ToastUtil.showToast(activity ?: return@setListener, "不能举报自己")
            }
        }).show(activity?.supportFragmentManager, "InformDialog")
    }

    /**
     * Restores the body to the values it was built with: a reply to the top comment, with no
     * target user and empty input (the input is kept when clearText is false). Only the body for
     * the current type is touched, because the other lateinit body is never initialized.
     */
    private fun clearBody(v: View, clearText: Boolean = true) {
        // A type other than 0 or 1 leaves both the body and the input unchanged.
        when (type) {
            0 -> {
                postsCommentBody.p_id = postsComment?.id
                postsCommentBody.p_patient_id = null
                postsCommentBody.type = 2
                v.findViewById<EditText>(R.id.inputText).hint = "回复：" +
                        postsComment?.patient_name
                // The keyboard listener passes false here, so a draft survives while the reply
                // target goes back to the top comment.
                if (clearText) v.findViewById<EditText>(R.id.inputText).setText("")
            }
            1 -> {
                articleCommentBody.p_id = articleComment?.id
                articleCommentBody.p_patient_id = null
                articleCommentBody.type = 2
                v.findViewById<EditText>(R.id.inputText).hint = "回复：" +
                        articleComment?.patient_name
                if (clearText) v.findViewById<EditText>(R.id.inputText).setText("")
            }
        }
    }

    /**
     * Fetches one page of 10 replies for the top comment, using id 0 when it is absent, and merges
     * it into listChildPostsComment.
     */
    private fun updatePostsComment(v: View) {
        Api.getChildPostsCommentList(postsComment?.id
                ?: 0, page, 10, { entry ->
            entry?.apply {
                // Load-more is offered only when the total is more than one page of 10.
                v.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                        .setLoadMoreEnable(total > 10)
                // Page 1 ends the refresh and replaces the list; later pages append. Example with
                // total 23: page 1 shows 10, page 2 brings 20 (still under 23) so loading stops
                // and the list refreshes, and page 3 reaches 23 so onNoMore is called.
                if (page == 1) {
                    v.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
                    listChildPostsComment.clear()
                    listChildPostsComment.addAll(list)
                    v.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                } else {
                    listChildPostsComment.addAll(list)
                    if (listChildPostsComment.size >= total) {
                        v.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).onNoMore("")
                    } else {
                        v.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).stopLoadingMore()
                        v.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                    }
                }
            }
        }, {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            v.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
        })
    }

    /**
     * Article counterpart of updatePostsComment, with the same page size of 10, the same merge
     * rules and the same rollback on failure.
     */
    private fun updateArticleComment(v: View) {
        Api.getChildArticleCommentList(articleComment?.id
                ?: 0, page, 10, { entry ->
            entry?.apply {
                v.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                        .setLoadMoreEnable(total > 10)
                if (page == 1) {
                    v.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
                    listChildArticleComment.clear()
                    listChildArticleComment.addAll(list)
                    v.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                } else {
                    listChildArticleComment.addAll(list)
                    if (listChildArticleComment.size >= total) {
                        v.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).onNoMore("")
                    } else {
                        v.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).stopLoadingMore()
                        v.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                    }
                }
            }
        }, {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            v.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog.apply {
            window?.apply {
                // Anchors the dialog to the bottom edge and stretches its window to full width.
                setGravity(Gravity.BOTTOM)
                attributes = attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                }
            }
            // A touch outside the window dismisses the dialog without going through the back key
            // handler.
            setCanceledOnTouchOutside(true)
            // A back key event closes the keyboard while it is shown; otherwise it reports 0 to
            // the listener and dismisses. Both paths return true so the event is consumed, and
            // other keys return false. With no activity while the keyboard is shown, the event is
            // left unhandled.
            setOnKeyListener { _, keycode, _ ->
                if (keycode == KeyEvent.KEYCODE_BACK) {
                    if (isSoftKeyboardShow) {
                        KeyBoardUtils.closeKeybord(view.findViewById(R.id.inputText), activity
                                ?: return@setOnKeyListener false)
                    } else {
                        listener?.invoke(0)
                        this@CommentDetailDialog.dismiss()
                    }
                    true
                } else {
                    false
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }
}
