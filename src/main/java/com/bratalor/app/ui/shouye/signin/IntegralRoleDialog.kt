/*
 * A dialog that shows the `dialog_info` layout and closes when either its cancel image or its ok
 * text is tapped.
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
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IntegralRoleDialog : BaseDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_info, container, false)

        // Both controls only dismiss the dialog and have no other effect.
        view.findViewById<ImageView>(R.id.cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.ok).setOnClickListener { dismiss() }

        return view
    }

    /**
     * The handler is empty, so any `Msg` delivered here is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }
}
