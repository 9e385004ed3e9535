/*
 * Collects a mobile number for account binding and enables the action button only while the input
 * passes ValidatorUtils.checkMobile. Tapping the enabled button asks the API to send a
 * verification code. On success it passes the number, and the unionid taken from its launch
 * intent, to MsgCodeActivity and then closes. The agreement line shows the bracketed title in the
 * primary colour and opens a ProtocolDialog when tapped.
 */
package com.bratalor.app.ui.signin

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.request.PhoneBody
import com.bratalor.app.http.Api
import com.gyf.barlibrary.ImmersionBar
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.http.CustomException
import com.jallarix.common.util.ValidatorUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 绑定手机号
 */
class BindPhoneActivity : PatientBaseActivity() {

    /**
     * Passed on unchanged to MsgCodeActivity with the phone number.
     */
    private var unionid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        ImmersionBar.with(this).transparentNavigationBar().init()

        unionid = intent.getStringExtra("unionid")

        findViewById<EditText>(R.id.userPhone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val message = s.toString()
                findViewById<ImageView>(R.id.userDelete).visibility = if (message.isEmpty()) View.GONE else View.VISIBLE

                // The button's checked state works as its enabled flag. It is true only when
                // checkMobile accepts the current text, and the click handler reads it back.
                findViewById<CheckedTextView>(R.id.btn).isChecked = ValidatorUtils.checkMobile(message)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<ImageView>(R.id.userDelete).setOnClickListener {
            findViewById<EditText>(R.id.userPhone).setText("")
        }

        val spanned = SpannableString("点击开始即表示已阅读并同意《百合园在线服务条款及隐私说明》")
        // Indices 13 to 29 run from 《 to the closing 》, the last of the string's 29 characters, so
        // only the bracketed title is coloured.
        spanned.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.colorPrimary, theme)),
                13,
                29,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.protocol).text = spanned

        findViewById<TextView>(R.id.protocol).setOnClickListener {
            ProtocolDialog().show(supportFragmentManager, "ProtocolDialog")
        }

        findViewById<CheckedTextView>(R.id.btn).setOnClickListener {

            val checkedTextView = findViewById<CheckedTextView>(R.id.btn)
            // Taps are ignored until the number is valid, so no code request goes out for bad
            // input.
            if (!checkedTextView.isChecked) {
                return@setOnClickListener
            }

            val phoneNumber = findViewById<EditText>(R.id.userPhone).text.toString()

            val body = PhoneBody(phoneNumber)
            Api.sendMsgCode(body, {

                // Only a true result moves on. finish() takes this screen off the back stack, so
                // going back from the code page does not return here.
                if (it) {
                    val intent = Intent(this, MsgCodeActivity::class.java).apply {
                        putExtra("phone", phoneNumber)
                        putExtra("unionid", unionid)
                    }
                    startActivity(intent)
                    finish()
                }
            }, {

                // Only CustomException messages are toasted; other errors produce no feedback.
                if (it is CustomException) {
                    ToastUtil.showToast(this, it.msg)
                }
            })
        }
    }

    override fun onDestroy() {
        ImmersionBar.with(this).destroy()
        super.onDestroy()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }


    /**
     * Returns false for the base class's immersion flag. This activity configures ImmersionBar
     * itself in onCreate and releases it in onDestroy.
     */
    override fun isEnableImmersion(): Boolean {
        return false
    }

}
