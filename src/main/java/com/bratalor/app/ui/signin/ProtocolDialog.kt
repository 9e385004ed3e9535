/*
 * Shows the protocol dialog from dialog_protocol. Both the cancel icon and the ok button only
 * dismiss it, so no choice is reported back to the caller. Its Msg handler ignores every message.
 */
package com.bratalor.app.ui.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.jallarix.common.base.BaseDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProtocolDialog : BaseDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_protocol, container, false)
        rootView.findViewById<ImageView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        rootView.findViewById<TextView>(R.id.ok).setOnClickListener {
            dismiss()
        }
        return rootView
    }

    /**
     * Empty: any Msg delivered here has no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }
}
