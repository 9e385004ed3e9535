/*
 * Click handler for the collect icon. Once the article detail has loaded and access is allowed, it
 * sends a collect or cancel-collect request. The icon's current selected state picks which one,
 * and the matching success callback flips the icon afterwards.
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

class CollectClickListener(private val activity: VideoDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Clicks made before articleDetail loads do nothing.
        if (activity.articleDetail != null) {
            // Priced content (is_price 1) that is unpaid (is_pay 0) gets a toast and sends no
            // request.
            if (activity.articleDetail!!.is_price == 1 && activity.articleDetail!!.is_pay == 0) {
                ToastUtil.showToast(activity, "您未购买此视频")
                return
            }

            val collect = activity.find<ImageView>(R.id.collect)
            // Selected means already collected, so the click cancels; any other state adds the
            // collect.
            if (collect.isSelected) {
                //取消收藏
                Api.cancelArticleCollect(ArticleLikeCollectBody(activity.articleId, LoginManager.patientId()),
                    CancelCollectSuccess(activity,activity.articleDetail!!)
                )
            } else {
                Api.articleCollect(ArticleLikeCollectBody(activity.articleId, LoginManager.patientId()),
                    CollectSuccess(activity,activity.articleDetail!!)
                )
            }
        }
    }
}
