/*
 * Success callback for a cancel-like request. It shows a toast, flips the like icon's selected
 * state and posts an EventBus message carrying the article id.
 */
package com.bratalor.app.ui.neirong

import android.widget.ImageView
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.entry.ArticleDetailEntry
import com.jallarix.common.extutil.ToastUtil
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.find

class CancelLikeSuccess(private val activity: VideoDetailActivity,private val article:ArticleDetailEntry) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        ToastUtil.showToast(activity, "点赞取消")
        val like = activity.find<ImageView>(R.id.dianZan)
        // This toggles the state instead of clearing it, so it relies on the icon still being
        // selected when the callback runs.
        like.isSelected = !like.isSelected
        EventBus.getDefault().post(
            Msg(Msg.MSG_ZAN_COLLECT_ARTICLE, article.id)
        )
    }
}
