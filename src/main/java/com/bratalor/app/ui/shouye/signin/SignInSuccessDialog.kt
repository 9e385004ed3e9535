/*
 * Shows a successful sign-in and its rewards, read from the fragment arguments, with the earned
 * amount in the accent colour. The close icon and the invite line each pass a code to the base
 * dialog's listener and then dismiss: 0 for closing and 1 for inviting.
 */
package com.bratalor.app.ui.shouye.signin

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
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

/**
 * 签到成功提示
 */
class SignInSuccessDialog : BaseDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_sign_in_success, container, false)

        // The listener is called before dismiss; with no listener set, the dialog just closes.
        view.findViewById<ImageView>(R.id.cancel).setOnClickListener {
            listener?.invoke(0)
            dismiss()
        }

        // 签到获取孕币
        val signIn = arguments?.getInt("signIn") ?: 0
        // 邀请获取孕币
        val invite = arguments?.getInt("invite") ?: 0


        val signInIntegral = view.findViewById<TextView>(R.id.signInIntegral)
        // Offset 2 skips the two-character prefix 获得, and the span ends after the digits. For
        // signIn = 15 the text is 获得15孕币, so characters 2 to 4 are coloured. With no arguments the
        // value is 0, giving 获得0孕币 with only the 0 coloured.
        val signInIntegralContent = SpannableString("获得${signIn}孕币")
        signInIntegralContent.setSpan(
                ForegroundColorSpan(view.resources.getColor(R.color.colorAccent, activity?.theme)),
                2,
                2 + signIn.toString().length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        signInIntegral.text = signInIntegralContent

        val inviteIntegral = view.findViewById<TextView>(R.id.inviteIntegral)
        inviteIntegral.text = "邀请好友再得${invite}个孕币"

        view.findViewById<TextView>(R.id.inviteIntegral).setOnClickListener {
            listener?.invoke(1)
            dismiss()
        }

        return view
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }


}
