/*
 * Toggles the like on the article in ArticleDetailActivity: the dianZan icon's selected state
 * picks cancelArticleLike or articleLike, and each callback flips the icon and posts the article
 * id on EventBus.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.ImageView
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.entry.request.ArticleLikeCollectBody
import com.bratalor.app.http.Api
import com.jallarix.common.extutil.ToastUtil
import org.greenrobot.eventbus.EventBus

class LikeClickListener(val activity: ArticleDetailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val article = activity.articleDetail ?: return
        // Liking follows the same rule as commenting, so priced, unpaid articles are refused.
        if (article.is_price == 1 && article.is_pay == 0) {
            ToastUtil.showToast(activity, "您未购买此文章")
            return
        }
        val dianZan = activity.findViewById<ImageView>(R.id.dianZan)
        // A selected icon is read as already liked, and it is flipped only inside the request
        // callback.
        if (dianZan.isSelected) {
            // The body uses activity.articleId and the logged-in patient id, not article.id.
            Api.cancelArticleLike(ArticleLikeCollectBody(activity.articleId, LoginManager.patientId())) {
                ToastUtil.showToast(activity, "点赞取消")
                dianZan.isSelected = !dianZan.isSelected
                EventBus.getDefault().post(Msg(Msg.MSG_ZAN_COLLECT_ARTICLE, article.id))
            }
        } else {
            Api.articleLike(ArticleLikeCollectBody(activity.articleId, LoginManager.patientId())) {
                ToastUtil.showToast(activity, "点赞成功")
                dianZan.isSelected = !dianZan.isSelected
                EventBus.getDefault().post(Msg(Msg.MSG_ZAN_COLLECT_ARTICLE, article.id))
            }
        }
    }
}
