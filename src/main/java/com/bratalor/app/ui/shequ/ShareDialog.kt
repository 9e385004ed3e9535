/*
 * Shows a bottom sheet of share actions and reports the tapped action as a code to the listener
 * inherited from BaseDialog: 0 cancel, 1 shareToWX, 2 shareToCircleFriends, 3 inform. The isPay
 * argument, read while the view is built, blocks the two share actions, while inform and cancel
 * always report and close. onViewCreated then pins the window to the bottom at full width.
 */
package com.bratalor.app.ui.shequ

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.jallarix.common.base.BaseDialog
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.util.BarUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 分享对话框
 */
class ShareDialog : BaseDialog() {
    private var isPay = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_share, container, false)
        // No arguments and a missing key both give false, so sharing is allowed unless the caller
        // passes true.
        isPay = arguments?.getBoolean("isPay") ?: false

        val bgNavigationBar = view.findViewById<View>(R.id.bgNavigationBar)
        // Sizes the bgNavigationBar spacer to the system navigation bar height reported by
        // BarUtils.
        bgNavigationBar.layoutParams = bgNavigationBar.layoutParams.apply {
            height = BarUtils.getNavigationBarHeight(view.context)
        }

        view.findViewById<ImageView>(R.id.shareToWX).setOnClickListener {
            // For paid content this shows a toast and returns early, so the listener is not called
            // and the dialog stays open.
            if (isPay) {
                ToastUtil.showToast(view.context, "付费内容不能分享")
                return@setOnClickListener
            }
            listener?.invoke(1)
            dismiss()
        }

        view.findViewById<ImageView>(R.id.shareToCircleFriends).setOnClickListener {
            if (isPay) {
                ToastUtil.showToast(view.context, "付费内容不能分享")
                return@setOnClickListener
            }
            listener?.invoke(2)
            dismiss()
        }
        view.findViewById<TextView>(R.id.inform).setOnClickListener {
            listener?.invoke(3)
            dismiss()
        }

        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            listener?.invoke(0)
            dismiss()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog.window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.attributes = it.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }
}
