/*
 * Click handler for the comment send button. It checks purchase status, copies the trimmed input
 * into the activity's shared postsCommentBody and submits it. SubmitCommentSuccess and
 * SubmitCommentError handle the result.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.EditText
import com.bratalor.app.R
import com.bratalor.app.http.Api
import com.jallarix.common.extutil.ToastUtil
import org.jetbrains.anko.find

class CommentSubmitClickListener(private val activity: VideoDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.articleDetail != null) {
            if (activity.articleDetail!!.is_price == 1 && activity.articleDetail!!.is_pay == 0) {
                ToastUtil.showToast(activity, "您未购买此视频")
                return
            }
            // The body is overwritten even for blank input, so whitespace-only text leaves content
            // empty and triggers only the toast below.
            activity.postsCommentBody.content = activity.find<EditText>(R.id.inputText).text.trim().toString()
            if (activity.postsCommentBody.content.isEmpty()) {
                ToastUtil.showToast(activity, "评论不能为空")
            }
            if (activity.postsCommentBody.content.isNotEmpty()) {
                Api.addArticleComment(activity.postsCommentBody,
                    SubmitCommentSuccess(activity),
                    SubmitCommentError(activity)
                )
            }

        }
    }
}
