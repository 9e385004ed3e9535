/*
 * Opens the share dialog for the article shown in ArticleDetailActivity and acts on the option the
 * user picks. Options 1 and 2 share the article link to a WeChat chat or to the timeline, and
 * option 3 opens InformSelectionActivity for the article. The article is read when an option is
 * picked, not when the dialog opens, so a pick made before the detail has loaded does nothing.
 */
package com.bratalor.app.ui.neirong

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dhh.rxlifecycle2.RxLifecycle
import com.bratalor.app.ui.shequ.InformSelectionActivity
import com.bratalor.app.ui.shequ.ShareDialog
import com.jallarix.common.util.WxShareAndLoginUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class ToolbarSubtitleClickListener(val activity: ArticleDetailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val shareDialog = ShareDialog()
        val bundle = Bundle()
        // A null articleDetail sends false, the same as an article whose is_price is not 1.
        bundle.putBoolean("isPay", activity.articleDetail?.is_price == 1)
        shareDialog.arguments = bundle
        // which is the number the dialog passes to listener?.invoke(n).
        shareDialog.setListener { which ->
            val art = activity.articleDetail ?: return@setListener
            // Any other number does nothing.
            when (which) {
                1 -> {
                    // Options 1 and 2 differ only in the last WxUrlShare argument, the scene. The
                    // share runs on a new thread and is dropped if the activity is destroyed
                    // first. An empty img_cover sends "" as the image.
                    Observable.just(0).compose(RxLifecycle.with(activity).bindOnDestroy())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe {
                            // WxUrlShare waits for the Glide thumbnail load, so it has to run off
                            // the main thread.
                            WxShareAndLoginUtils.WxUrlShare(
                                    activity, art.share_article_url, art.title, art.sub_content, if (art.img_cover.isEmpty()) "" else art.img_cover[0], WxShareAndLoginUtils.WECHAT_FRIEND
                            )
                        }
                }
                2 -> {
                    Observable.just(0).compose(RxLifecycle.with(activity).bindOnDestroy())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe {
                            WxShareAndLoginUtils.WxUrlShare(
                                    activity, art.share_article_url, art.title, art.sub_content, if (art.img_cover.isEmpty()) "" else art.img_cover[0], SendMessageToWX.Req.WXSceneTimeline
                            )
                        }
                }
                // report this article
                3 -> {
                    val selection = Intent(activity, InformSelectionActivity::class.java)
                    // The type 2 and the article id go to InformSelectionActivity as they stand.
                    selection.putExtra("type", 2)
                    selection.putExtra("accusationId", art.id)
                    activity.startActivity(selection)
                }
            }


        }.show(activity.supportFragmentManager, "ShareDialog")
    }
}
