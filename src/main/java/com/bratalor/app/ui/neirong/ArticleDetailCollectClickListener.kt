/*
 * Handles taps on the article detail page's collect control. It reads the loaded article and the
 * selected state of the collect ImageView from the activity. Based on that state, it sends either
 * a collect or a cancel-collect Api request. Both requests use a body holding the activity's
 * article id and the logged-in patient id, and pass the article and activity to the matching
 * callback.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.ImageView
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.entry.request.ArticleLikeCollectBody
import com.bratalor.app.http.Api
import com.jallarix.common.extutil.ToastUtil

class ArticleDetailCollectClickListener(
    private val activity: ArticleDetailActivity) : View.OnClickListener {
  override fun onClick(p0: View?) {
    // Taps made before articleDetail is set are ignored.
    val entry = activity.articleDetail ?: return
    // A priced article (is_price 1) that is unpaid (is_pay 0) only shows a toast and sends no
    // request.
    if (entry.is_price == 1 && entry.is_pay == 0) {
      //未购买
      ToastUtil.showToast(activity, "您未购买此文章")
      return
    }
    //当前是否是收藏状态
    val collect = activity.findViewById<ImageView>(R.id.collect)
    // The view's selected flag is the only source of the current collect state.
    if (collect.isSelected) {//已收藏
      Api.cancelArticleCollect(
          ArticleLikeCollectBody(article_id = activity.articleId,
              patient_id = LoginManager.patientId()),
          CollectCancelCallback(entry, activity))
    } else {//未收藏
      Api.articleCollect(
          ArticleLikeCollectBody(article_id = activity.articleId,
              patient_id = LoginManager.patientId()),
          CollectSuccessCallback(entry, activity))
    }
  }


}
