/*
 * Shows a two-button confirmation dialog. Cancel reports 0 and ok reports 1 to the optional
 * listener, and either button then dismisses the dialog. The "type" argument chooses between two
 * sets of title and button texts.
 */
package com.bratalor.app.ui.wode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.jallarix.common.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_confirm.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConfirmDialog : BaseDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_confirm, container, false)
        view.cancel.setOnClickListener {
            // When no listener is set, the button only dismisses the dialog.
            listener?.invoke(0)
            dismiss()
        }
        view.ok.setOnClickListener {
            listener?.invoke(1)
            dismiss()
        }
        arguments?.let { args ->
            when (args.getInt("type")) {
                0 -> {
                    view.title.text = "是否取消订单？"
                    view.cancel.text = "暂不取消"
                    view.ok.text = "确定取消"
                }
                1 -> {
                    view.title.text = "是否确定登录？"
                    view.cancel.text = "取消"
                    view.ok.text = "确定"
                }
            }
        }
        return view
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }

}
