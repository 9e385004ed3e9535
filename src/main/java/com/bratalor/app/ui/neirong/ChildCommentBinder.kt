/*
 * Binds one nested reply of a parent comment into a row. It picks the child at the row position,
 * builds a colored text line, and hooks the more button to a ChildCommentMoreClickListener that
 * carries this binder and the child.
 */
package com.bratalor.app.ui.neirong

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bratalor.app.R
import com.bratalor.app.entry.ArticleCommentEntry

internal class ChildCommentBinder(val commentBinder: CommentItemBinder, val comment: ArticleCommentEntry) : (View, Int) -> Unit {

    override fun invoke(itemView: View, position: Int) {
        val childComment = comment.children[position]
        when {
            // A positive p_patient_id marks a reply aimed at another patient, so both names are
            // shown and colored; otherwise only the author's name is.
            childComment.p_patient_id > 0 -> {
                itemView.findViewById<TextView>(R.id.subCommentItem).run {
                    val span = SpannableString(childComment.patient_name + " 回复了 " + childComment.p_patient_name + "：" + childComment.content)
                    span.setSpan(ForegroundColorSpan(commentBinder.context.resources.getColor(R.color.colorPrimary, commentBinder.activity.theme)), 0, childComment.patient_name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    // The second span skips the author name plus the five characters of " 回复了 ":
                    // with a 3-character author name it starts at 8 and covers the replied-to
                    // name.
                    span.setSpan(ForegroundColorSpan(commentBinder.context.resources.getColor(R.color.colorPrimary, commentBinder.activity.theme)), 5 + childComment.patient_name.length, 5 + childComment.patient_name.length + childComment.p_patient_name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    this.text = span
                }
            }
            else -> {
                itemView.findViewById<TextView>(R.id.subCommentItem).run {
                    val span = SpannableString(childComment.patient_name + "：" + childComment.content)
                    span.setSpan(ForegroundColorSpan(commentBinder.context.resources.getColor(R.color.colorPrimary, commentBinder.activity.theme)), 0, childComment.patient_name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    this.text = span
                }
            }
        }
        itemView.findViewById<ImageView>(R.id.subCommentMore).setOnClickListener(ChildCommentMoreClickListener(this, childComment))
    }
}
