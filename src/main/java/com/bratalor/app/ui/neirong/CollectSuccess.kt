/*
 * Success callback for a collect request. It shows a toast, flips the collect icon's selected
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

class CollectSuccess(private val activity: VideoDetailActivity,private val article:ArticleDetailEntry) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        ToastUtil.showToast(activity, "收藏成功")
        val collect = activity.find<ImageView>(R.id.collect)
        // The state is toggled rather than set to true, so a second click during the request could
        // leave the icon out of step.
        collect.isSelected = !collect.isSelected
        EventBus.getDefault().post(
            Msg(Msg.MSG_ZAN_COLLECT_ARTICLE, article.id)
        )
    }
}
