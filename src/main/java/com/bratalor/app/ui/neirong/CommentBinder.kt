/*
 * Fills one top-level comment row from activity.listArticleComment with a circle-cropped avatar,
 * name, time, content and a more button that opens the activity's comment dialog. When the comment
 * has replies, it rebuilds a nested PageRecyclerView from two templates: SubCommentBinder over the
 * children, then a single trailing "view all replies" row bound by SubCommentMoreBinder. This
 * binder is handed to both sub-binders so they can reach the activity and the outer recycler view.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.jallarix.common.widget.PageRecyclerView
import com.jallarix.common.widget.SwipePageRecyclerView

/**
 * 评论模板绑定器
 */
internal class CommentBinder(
    val recyclerView: SwipePageRecyclerView,
    val activity: ArticleDetailActivity
) : Function2<View, Int, Unit> {
    override fun invoke(v: View, i: Int) {
        // i indexes listArticleComment.
        val comment = activity.listArticleComment[i]
        Glide.with(activity)
            .load(comment.head_img)
            .placeholder(R.mipmap.ic_gr_mrentx)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(v.findViewById<ImageView>(R.id.headImage))
        v.findViewById<ImageView>(R.id.commentMore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                activity.showDialog(comment)
            }
        })
        v.findViewById<TextView>(R.id.commentName).text = comment.patient_name
        v.findViewById<TextView>(R.id.commentTime).text = comment.created_at
        v.findViewById<TextView>(R.id.commentContent).text = comment.content
        // isNullOrEmpty treats a null children list and an empty one alike; both hide the nested
        // list.
        if (comment.children.isNullOrEmpty()) {
            v.findViewById<PageRecyclerView>(R.id.subComment).visibility = View.GONE
        } else {
            v.findViewById<PageRecyclerView>(R.id.subComment).visibility = View.VISIBLE
            // Rows are reused for other comments, so the nested list is cleared before new
            // templates are added. This keeps a reused row from carrying over the replies of the
            // comment it showed before.
            v.findViewById<PageRecyclerView>(R.id.subComment).clearItem()
            v.findViewById<PageRecyclerView>(R.id.subComment).addItem(1, R.layout.item_comment_sub, comment.children, SubCommentBinder(this, comment))
            v.findViewById<PageRecyclerView>(R.id.subComment).addItem(1, R.layout.item_comment_sub_more, SingleCountProvider, SubCommentMoreBinder(this, comment))
            v.findViewById<PageRecyclerView>(R.id.subComment).initPage(1)
        }
    }
}
