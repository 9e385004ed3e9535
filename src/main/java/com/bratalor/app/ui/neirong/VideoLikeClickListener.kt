/*
 * Click handler for the like icon. Once the article detail has loaded and access is allowed, it
 * sends a like or cancel-like request. The icon's current selected state picks which one, and the
 * matching success callback then flips the icon.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.ImageView
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.entry.request.ArticleLikeCollectBody
import com.bratalor.app.http.Api
import com.jallarix.common.extutil.ToastUtil
import org.jetbrains.anko.find

class VideoLikeClickListener(private val activity: VideoDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Clicks made before articleDetail has loaded are ignored.
        if (activity.articleDetail != null) {
            // Unpaid priced content (is_price 1, is_pay 0) gets a toast and sends no request.
            if (activity.articleDetail!!.is_price == 1 && activity.articleDetail!!.is_pay == 0) {
                ToastUtil.showToast(activity, "您未购买此视频")
                return
            }

            val like = activity.find<ImageView>(R.id.dianZan)
            // Selected means already liked, so the click cancels; otherwise it likes.
            if (like.isSelected) {
                //取消点赞
                Api.cancelArticleLike(ArticleLikeCollectBody(activity.articleId, LoginManager.patientId()),
                    CancelLikeSuccess(activity,activity.articleDetail!!)
                )
            } else {
                Api.articleLike(ArticleLikeCollectBody(activity.articleId, LoginManager.patientId()),
                    LikeSuccess(activity,activity.articleDetail!!)
                )
            }
        }
    }
}
