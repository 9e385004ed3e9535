/*
 * Renders one reply under a top-level comment as a single styled line, colouring the author name,
 * and the replied-to name when there is one, with the theme's primary colour. The parent
 * CommentBinder supplies the activity theme and the recycler view's resources. The row's more
 * button hands both the top-level comment and this reply to the activity dialog through
 * SubCommentMoreClickListener.
 */
package com.bratalor.app.ui.neirong

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.entry.ArticleCommentEntry

/**
 * 子评论绑定器
 */
internal class SubCommentBinder(
    val parent: CommentBinder,
    val comment: ArticleCommentEntry
) : Function2<View, Int, Unit> {
    override fun invoke(v: View, i: Int) {
        // i indexes this comment's children.
        val subComment = comment.children[i]
        // A positive p_patient_id marks a reply to another reply, giving "A 回复了 B：content" with
        // both names coloured; otherwise the line is "A：content" with only A coloured.
        if (subComment.p_patient_id > 0) {
            val string = SpannableString("${subComment.patient_name} 回复了 ${subComment.p_patient_name}：${subComment.content}")
            ForegroundColorSpan(parent.recyclerView.resources.getColor(R.color.colorPrimary, parent.activity.theme)).apply {
                string.setSpan(this, 0, subComment.patient_name.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // Each coloured range needs its own ForegroundColorSpan, because calling setSpan again
            // with the same span object moves it rather than adding a second one.
            ForegroundColorSpan(parent.recyclerView.resources.getColor(R.color.colorPrimary, parent.activity.theme)).apply {
                // B starts after A's name plus the five characters " 回复了 ". For example, A = "Li"
                // gives start 2 + 5 = 7, and B = "Wang" ends the span at 11.
                with(subComment.patient_name.length + 5) {
                    string.setSpan(this@apply, this, this + subComment.p_patient_name.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            v.findViewById<TextView>(R.id.subCommentItem).text = string
        } else {
            val string = SpannableString("${subComment.patient_name}：${subComment.content}")
            ForegroundColorSpan(parent.recyclerView.resources.getColor(R.color.colorPrimary, parent.activity.theme)).apply {
                string.setSpan(this, 0, subComment.patient_name.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            v.findViewById<TextView>(R.id.subCommentItem).text = string
        }
        v.findViewById<ImageView>(R.id.subCommentMore).setOnClickListener(SubCommentMoreClickListener(this, subComment))
    }
}
