/*
 * Binds one top-level comment row on the video detail screen. It reads the comment at the row
 * index from the activity's list and fills in the avatar, name, time and text. It then rebuilds a
 * nested paged list holding the replies and one trailing row. Both nested binders receive this
 * binder and the parent comment.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.bratalor.app.entry.ArticleCommentEntry
import com.jallarix.common.widget.PageRecyclerView
import com.jallarix.common.widget.SwipePageRecyclerView
import org.jetbrains.anko.find

class CommentItemBinder(
    private val swipeView: SwipePageRecyclerView,
    val activity: VideoDetailActivity
) : (View, Int) -> Unit {
    val context get() = swipeView.context
    override fun invoke(v: View, i: Int) {
        // The index must be valid for activity.listArticleComment; the binder reads that list
        // directly and keeps no copy.
        val data: ArticleCommentEntry = activity.listArticleComment[i]

        // The avatar is cropped to a circle, and the placeholder image shows while it loads.
        Glide.with(activity).load(data.head_img).placeholder(R.mipmap.ic_gr_mrentx)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(v.find<ImageView>(R.id.headImage))

        // The more icon opens the activity's dialog for this specific comment.
        v.find<ImageView>(R.id.commentMore).setOnClickListener {
            activity.showDialog(data)
        }
        v.find<TextView>(R.id.commentName).text = data.patient_name

        v.find<TextView>(R.id.commentTime).text = data.created_at
        v.find<TextView>(R.id.commentContent).text = data.content

        // A null list and an empty list of children both hide the reply area.
        if (data.children == null || data.children!!.isEmpty()) {
            v.find<PageRecyclerView>(R.id.subComment).visibility = View.GONE
        } else {
            v.find<PageRecyclerView>(R.id.subComment).visibility = View.VISIBLE
            // Row views are reused, so the nested list is cleared first; without this, replies
            // from an earlier comment bound to this view would remain.
            v.find<PageRecyclerView>(R.id.subComment).clearItem()
            v.find<PageRecyclerView>(R.id.subComment).addItem(
                1,
                R.layout.item_comment_sub,
                data.children,
                ChildCommentBinder(this, data)
            )
            // Trailing "more" row under the replies
            v.find<PageRecyclerView>(R.id.subComment).addItem(
                1,
                R.layout.item_comment_sub_more,
                SingleRowCount,
                CommentRepliesBinder(this, data)
            )
            // Paging starts only after both item groups have been added.
            v.find<PageRecyclerView>(R.id.subComment).initPage(1)
        }
    }
}
