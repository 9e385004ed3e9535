/*
 * Acts on a share-menu choice for the activity's current article and does nothing if no article is
 * loaded.
 */
package com.bratalor.app.ui.neirong

import android.content.Intent
import com.dhh.rxlifecycle2.RxLifecycle
import com.bratalor.app.ui.shequ.InformSelectionActivity
import com.jallarix.common.extutil.ToastUtil
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

internal class ShareOptionHandler(val listener: ShareClickListener) : (Int) -> Unit {
	override fun invoke(code: Int) {
		val article = listener.activity.articleDetail
		if (article != null) {
			when (code) {
				// Codes 1 and 2 refuse priced articles with a toast. Otherwise a single-item
				// Observable, bound to the activity's destroy and subscribed on a new thread, runs
				// ShareToWxConsumer for 1 or ShareToCircleFriendsConsumer for 2 off the main
				// thread.
				1 -> if (article.is_price == 1) {
					ToastUtil.showToast(listener.activity, "此视频暂不支持分享")
				} else {
					Observable.just(0)
							.compose(RxLifecycle.with(listener.activity).bindOnDestroy<Int>())
							.subscribeOn(Schedulers.newThread())
							.subscribe(ShareToWxConsumer(article, this))
				}
				2 -> if (article.is_price == 1) {
					ToastUtil.showToast(listener.activity, "此视频暂不支持分享")
				} else {
					Observable.just(0)
							.compose(RxLifecycle.with(listener.activity).bindOnDestroy<Int>())
							.subscribeOn(Schedulers.newThread())
							.subscribe(ShareToCircleFriendsConsumer(article, this))
				}
				else -> {
					// Code 3 opens InformSelectionActivity with type 2 and the article id; any
					// other code is ignored.
					if (code == 3) {
						val activity = listener.activity
						val intent = Intent(listener.activity, InformSelectionActivity::class.java)
						intent.putExtra("type", 2)
						intent.putExtra("accusationId", article.id)
						activity.startActivity(intent)
					}
				}
			}
		}
	}
}
