/*
 * Error callback for comment submission. It shows the msg of a CustomException as a toast; any
 * other Throwable gives no feedback.
 */
package com.bratalor.app.ui.neirong

import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.http.CustomException

class SubmitCommentError(private val activity: VideoDetailActivity) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        if (it is CustomException) {
            ToastUtil.showToast(activity, it.msg)
        }
    }
}
