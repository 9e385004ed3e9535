/*
 * Binds the footer row under a comment. It sets a fixed link label regardless of position and
 * attaches a click listener that reaches this binder's parent comment.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.TextView

import com.bratalor.app.R
import com.bratalor.app.entry.ArticleCommentEntry

internal class CommentRepliesBinder(val commentBinder: CommentItemBinder, val comment: ArticleCommentEntry) : (View, Int) -> Unit {

    override fun invoke(itemView: View, position: Int) {
        itemView.findViewById<TextView>(R.id.subCommentNum).text = "查看全部回复"
        itemView.findViewById<TextView>(R.id.subCommentNum).setOnClickListener(CommentRepliesClickListener(this))
    }
}
