/*
 * Shows an invite code taken from the "code" argument and lets the user send it as text through
 * WxShareAndLoginUtils.WxTextShare to the WECHAT_FRIEND target. The cancel image dismisses the
 * dialog, and the share button shares first and then dismisses it.
 */
package com.bratalor.app.ui.shouye.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.jallarix.common.base.BaseDialog
import com.jallarix.common.util.WxShareAndLoginUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InviteFriendPasswordDialog() : BaseDialog() {
    private var code  = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_invite_friend_password, container, false)
        view.findViewById<ImageView>(R.id.cancel).setOnClickListener { dismiss() }
        // With no arguments or no "code" key the code is empty, and the shared text is then only
        // the fixed label.
        code = arguments?.getString("code") ?: ""

        view.findViewById<TextView>(R.id.goToWX).setOnClickListener {
            WxShareAndLoginUtils.WxTextShare(activity, "我的邀请码：" + code, WxShareAndLoginUtils.WECHAT_FRIEND)
            dismiss()
        }

        return view
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg : Msg) {
    }

}
