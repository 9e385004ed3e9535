/*
 * Shows a bottom action sheet that passes the tapped choice to listener as an integer code, then
 * dismisses itself. Cancel sends 0 and reply sends 1. The report row sends 2 when the isMy
 * argument is false, and it is hidden when isMy is true.
 */
package com.bratalor.app.ui.shequ

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.jallarix.common.base.BaseDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

internal class InformDialog : BaseDialog() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.dialog_inform, container, false)
        // A missing arguments bundle or key counts as not mine.
        val isMy = arguments?.getBoolean("isMy") ?: false

        if (isMy) {
            root.findViewById<TextView>(R.id.inform).text = "举报"
            // With the row gone, only codes 1 and 0 can come from this sheet.
            root.findViewById<TextView>(R.id.inform).visibility = View.GONE
            root.findViewById<TextView>(R.id.inform).setOnClickListener {
                listener?.invoke(3)
                dismiss()
            }
        } else {
            root.findViewById<TextView>(R.id.inform).text = "举报"
            root.findViewById<TextView>(R.id.inform).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.inform).setOnClickListener {
                listener?.invoke(2)
                dismiss()
            }
        }

        root.findViewById<TextView>(R.id.reply).setOnClickListener {
            listener?.invoke(1)
            dismiss()
        }
        root.findViewById<TextView>(R.id.cancel).setOnClickListener {
            listener?.invoke(0)
            dismiss()
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Anchors the window to the bottom edge and widens it to the full screen width; attributes
        // is assigned back so the changed width takes effect.
        dialog!!.window?.apply {
            setGravity(Gravity.BOTTOM)
            attributes = attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    override fun isEnableImmersion(): Boolean {
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }
}
