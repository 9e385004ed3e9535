/*
 * Opens a screen with the activity_inform_reason layout and sets up only its toolbar: a title, an
 * empty subtitle, and a back button that finishes the activity. Its message handler does nothing.
 */
package com.bratalor.app.ui.shequ

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InformReasonActivity : PatientBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inform_reason)

        findViewById<TextView>(R.id.toolbarTitle).text = "发布"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }
}
