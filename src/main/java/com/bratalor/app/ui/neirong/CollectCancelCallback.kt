/*
 * Runs after a collect cancel request completes: it shows a toast, flips the collect icon's
 * selected state and posts the article id on EventBus, ignoring the Boolean argument.
 */
package com.bratalor.app.ui.neirong

import android.widget.ImageView
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.entry.ArticleDetailEntry
import com.jallarix.common.extutil.ToastUtil
import org.greenrobot.eventbus.EventBus

class CollectCancelCallback(val article: ArticleDetailEntry, val activity: ArticleDetailActivity) : (Boolean?) -> Unit {

    override fun invoke(t: Boolean?) {
        ToastUtil.showToast(activity, "收藏取消")
        val collect = activity.findViewById<ImageView>(R.id.collect)
        // The state is flipped, not set to false, so it stays correct only if the icon was
        // selected when the request began.
        collect.isSelected = !collect.isSelected
        EventBus.getDefault().post(Msg(Msg.MSG_ZAN_COLLECT_ARTICLE, article.id))
    }
}
