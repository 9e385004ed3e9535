/*
 * Handles the comment send button: it reads the activity's current article, refuses priced
 * articles that are unpaid, copies the trimmed input into the activity's shared postsCommentBody
 * and submits it through Api.addArticleComment.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.EditText
import com.bratalor.app.R
import com.bratalor.app.http.Api
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.http.CustomException
import com.jallarix.common.util.KeyBoardUtils

class CommentClickListener(val activity: ArticleDetailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val article = activity.articleDetail ?: return
        // A priced article (is_price 1) that has not been bought (is_pay 0) cannot be commented
        // on.
        if (article.is_price == 1 && article.is_pay == 0) {
            ToastUtil.showToast(activity, "您未购买此文章")
            return
        }
        val inputText = activity.findViewById<EditText>(R.id.inputText)
        activity.postsCommentBody.content = inputText.text.trim().toString()
        if (activity.postsCommentBody.content.isEmpty()) {
            ToastUtil.showToast(activity, "评论不能为空")
        }
        // Empty content only shows the toast above, and no request is sent.
        if (activity.postsCommentBody.content.isNotEmpty()) {
            Api.addArticleComment(activity.postsCommentBody, {
                // The shared body is cleared only after success, so the text is kept for a retry
                // otherwise.
                activity.clearPostsBody()
                KeyBoardUtils.closeKeybord(inputText, activity)
                ToastUtil.showToast(activity, "评论成功,待审核")
            }, {
                // Errors that are not CustomException show nothing.
                if (it is CustomException) {
                    ToastUtil.showToast(activity, it.msg)
                }
            })
        }
    }
}
