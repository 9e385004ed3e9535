/*
 * Shows CommentDetailDialog for the full reply thread of one comment, passing the comment as a
 * Parcelable, type 1 and the activity's article id.
 */
package com.bratalor.app.ui.neirong

import android.os.Bundle
import android.view.View

/**
 * 查看全部回复
 */
internal class ViewAllRepliesClickListener(private val binder: SubCommentMoreBinder) : View.OnClickListener {
    override fun onClick(p0: View?) {
        CommentDetailDialog().apply {
            arguments = Bundle().apply {
                putParcelable("comment", binder.comment)
                putInt("type", 1)
                putInt("articleId", binder.parent.activity.articleId)
                // cannotComment is set only once articleDetail has loaded, and is true for a
                // priced, unpaid article, the same condition under which ArticlePriceBinder shows
                // the price banner.
                binder.parent.activity.articleDetail?.let {
                    putBoolean("cannotComment", it.is_price == 1 && it.is_pay == 0)
                }
            }
            show(binder.parent.activity.supportFragmentManager, "CommentDetailDialog")
        }
    }

}
