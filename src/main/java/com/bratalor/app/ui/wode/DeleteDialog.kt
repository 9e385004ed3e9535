/*
 * Shows a delete confirmation sheet anchored to the bottom of the screen. Delete reports 1 and
 * cancel reports 0 to the optional listener, and both buttons dismiss the dialog. After the view
 * is created, the dialog window is moved to the bottom and widened to the full screen width.
 */
package com.bratalor.app.ui.wode

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.jallarix.common.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_delete.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeleteDialog : BaseDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_delete, container, false)
        // Note that the codes match ConfirmDialog, where 1 means the confirming action and 0 means
        // backing out.
        view.delete.setOnClickListener {
            listener?.invoke(1)
            dismiss()
        }
        view.cancel.setOnClickListener {
            listener?.invoke(0)
            dismiss()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val window = dialog.window
        // If there is no window, the dialog keeps its default placement and width.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            val layoutParams = window.attributes
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The attributes are assigned back to the window so that the width change takes
            // effect.
            window.attributes = layoutParams
        }
    }

    override fun isEnableImmersion(): Boolean {
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }

}
