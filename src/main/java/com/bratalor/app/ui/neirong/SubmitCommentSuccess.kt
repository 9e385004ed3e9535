/*
 * Success callback for comment submission. It clears the activity's pending comment body, closes
 * the keyboard for the input field and shows a toast saying the comment awaits review.
 */
package com.bratalor.app.ui.neirong

import android.widget.EditText
import com.bratalor.app.R
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.util.KeyBoardUtils
import org.jetbrains.anko.find

class SubmitCommentSuccess(private val activity: VideoDetailActivity) :
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        activity.clearPostsBody()
        val inputText = activity.find<EditText>(R.id.inputText)
        KeyBoardUtils.closeKeybord(inputText, activity)
        ToastUtil.showToast(activity, "评论成功,待审核")
    }
}
