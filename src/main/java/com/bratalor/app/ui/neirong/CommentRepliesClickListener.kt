/*
 * Opens CommentDetailDialog for the binder's comment, passing it in a Bundle with type 1 and the
 * activity's article id.
 */
package com.bratalor.app.ui.neirong

import android.os.Bundle
import android.view.View

internal class CommentRepliesClickListener(private val binder: CommentRepliesBinder) : View.OnClickListener {

    override fun onClick(v: View?) {
        val commentDetailDialog = CommentDetailDialog()
        val bundle = Bundle()
        bundle.putParcelable("comment", binder.comment)
        bundle.putInt("type", 1)
        bundle.putInt("articleId", binder.commentBinder.activity.articleId)
        // cannotComment is set only when article details are loaded, and is true for a priced,
        // unpaid article; with no details the key is left out.
        binder.commentBinder.activity.articleDetail?.run {
            bundle.putBoolean("cannotComment", is_price == 1 && is_pay == 0)
        }
        commentDetailDialog.arguments = bundle
        commentDetailDialog.show(binder.commentBinder.activity.supportFragmentManager, "CommentDetailDialog")
    }
}
