/*
 * Sets up the video detail screen once an article detail arrives, and does nothing for null. It
 * stores the article on VideoDetailActivity, points the VideoView at the article content and shows
 * its cover image. On wifi it starts playback. Otherwise it shows a data-use prompt whose cancel
 * and continue buttons use CancelPlayClickListener and ContinuePlayClickListener. It then requests
 * recommended articles, which RecommendListHandler appends.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import com.bumptech.glide.Glide
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.entry.ArticleDetailEntry
import com.bratalor.app.entry.request.GetIntegralBody
import com.bratalor.app.http.Api
import com.jallarix.common.extutil.NetWorkUtils
import com.jallarix.common.widget.SwipePageRecyclerView

internal class ArticleDetailHandler(val activity: VideoDetailActivity) : (ArticleDetailEntry?) -> Unit {
	override fun invoke(article: ArticleDetailEntry?) {
		if (article != null) {
			activity.articleDetail = article
			activity.findViewById<VideoView>(R.id.videoView).setVideoPath(article.content)
			val imageView = activity.findViewById<ImageView>(R.id.videoImage)
			imageView.setVisibility(View.VISIBLE)
			Glide.with(activity)
					.load(article.img_cover[0])
					.into(activity.findViewById<ImageView>(R.id.videoImage))
			// A priced, unpaid article (is_price 1, is_pay 0) gets a non-clickable progress
			// control. Otherwise points are requested at most once per activity, guarded by
			// isGetIntegral, and PatientInfoRefresher handles the reply.
			if (article.is_price == 1 && article.is_pay == 0) {
				activity.setVideoProgressClickable(false)
			} else {
				if (!activity.isGetIntegral) {
					activity.isGetIntegral = true
					Api.getIntegral(GetIntegralBody(LoginManager.patientId(), 4), PatientInfoRefresher)
				}
			}
			// Only a network type named exactly "wifi" plays without asking. Any other type shows
			// the prompt with the article size.
			if (NetWorkUtils.getNetworkTypeName(activity) == "wifi") {
				activity.autoPlay()
			} else {
				val videoTopTip = activity.findViewById<RelativeLayout>(R.id.videoTopTip)
				videoTopTip.setVisibility(View.VISIBLE)
				activity.findViewById<TextView>(R.id.goToPay).setVisibility(View.GONE)
				activity.findViewById<LinearLayout>(R.id.playOrBack).setVisibility(View.VISIBLE)
				activity.findViewById<TextView>(R.id.playTip).setText("播放将消耗" + article.size + "流量")
				activity.findViewById<TextView>(R.id.cancelPlay).setOnClickListener(CancelPlayClickListener(this))
				activity.findViewById<TextView>(R.id.continuePlay).setOnClickListener(ContinuePlayClickListener(this))
			}
			Api.getRecommendArticleList(article.id, article.type, article.category_ids, RecommendListHandler(this))
			activity.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
		}
	}
}
