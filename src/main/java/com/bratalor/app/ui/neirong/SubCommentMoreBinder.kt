/*
 * Binds the trailing row of a comment's reply list with a fixed label, whatever the position. Only
 * a tap on the label opens the full-reply dialog, through ViewAllRepliesClickListener.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.entry.ArticleCommentEntry

/**
 * “展开标签的模板”绑定器
 */
internal class SubCommentMoreBinder(
    val parent: CommentBinder,
    val comment: ArticleCommentEntry
) : Function2<View, Int, Unit> {
    override fun invoke(v: View, i: Int) {
        v.findViewById<TextView>(R.id.subCommentNum).text = "查看全部回复"
        v.findViewById<TextView>(R.id.subCommentNum).setOnClickListener(ViewAllRepliesClickListener(this))
    }

}
