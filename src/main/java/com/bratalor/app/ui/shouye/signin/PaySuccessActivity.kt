/*
 * Shows the payment result layout under a toolbar with a fixed title, an empty subtitle and a back
 * arrow that finishes the activity; its main-thread Msg handler has an empty body, so received
 * events cause no change.
 */
package com.bratalor.app.ui.shouye.signin

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PaySuccessActivity : PatientBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_success)

        findViewById<TextView>(R.id.toolbarTitle).text = "支付页面"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg : Msg) {
    }

}
