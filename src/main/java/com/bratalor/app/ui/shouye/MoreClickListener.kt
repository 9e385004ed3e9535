package com.bratalor.app.ui.shouye

import android.view.View
import com.bratalor.app.common.Msg
import org.greenrobot.eventbus.EventBus

object MoreClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        // Posts MSG_CHANGE_PAGE with page 1 on the default EventBus; subscribers decide what happens.
        EventBus.getDefault().post(Msg(Msg.MSG_CHANGE_PAGE, 1))
    }
}
