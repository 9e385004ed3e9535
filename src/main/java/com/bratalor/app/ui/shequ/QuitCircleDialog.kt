/*
 * Shows a two-button dialog for leaving a group and reports the choice through the nullable
 * listener inherited from BaseDialog, then closes itself.
 */
package com.bratalor.app.ui.shequ

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.jallarix.common.base.BaseDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 退出群对话框
 */
class QuitCircleDialog : BaseDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_quit_circle, container, false)
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            // Cancel reports 0 and OK reports 1; the listener runs before dismiss, and if none is
            // set the dialog still closes.
            listener?.invoke(0)
            dismiss()
        }

        view.findViewById<TextView>(R.id.ok).setOnClickListener {
            listener?.invoke(1)
            dismiss()
        }
        return view
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }
}
