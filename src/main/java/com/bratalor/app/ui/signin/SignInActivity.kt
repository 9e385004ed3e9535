/*
 * Signs the user in either by phone number, which sends a verification code and passes the number
 * on to MsgCodeActivity, or by WeChat authorization, whose result comes back later as a Msg to
 * handleMsgOnMain. The phone field's watcher keeps the send button's checked state in step with
 * number validity, and the click handler calls the API only while that state is set. On a WeChat
 * result, the string is passed to Api.wxLogin and the returned token is stored in both ApiClient
 * and SPUtils. The code then either loads patient info or opens BindPhoneActivity, finishing this
 * screen in each success branch.
 */
package com.bratalor.app.ui.signin

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.request.PhoneBody
import com.bratalor.app.http.Api
import com.gyf.barlibrary.ImmersionBar
import com.vise.log.ViseLog
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.http.ApiClient
import com.jallarix.common.http.CustomException
import com.jallarix.common.util.SPUtils
import com.jallarix.common.util.ValidatorUtils
import com.jallarix.common.util.WxShareAndLoginUtils
import kotlinx.android.synthetic.main.activity_sign_in.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SignInActivity : PatientBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        ImmersionBar.with(this)
                .transparentNavigationBar()
                .init()

        // Runs after every edit, including the setText("") from userDelete, so clearing the field
        // also hides the delete icon and unchecks btn.
        userPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val phone = s.toString()
                userDelete.visibility = if (phone.isEmpty()) View.GONE else View.VISIBLE
                // btn's checked state is the valid-phone flag that the click handler reads before
                // sending a code.
                btn.isChecked = ValidatorUtils.checkMobile(phone)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        userDelete.setOnClickListener {
            userPhone.setText("")
        }

        val protocolString = "点击开始即表示已阅读并同意《孕未来在线服务条款及隐私说明》"
        val protocolText = SpannableString(protocolString)
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.colorPrimary, theme))
        // Indices 13 to 29 run from 《 (index 13) through 》 (index 28) of the 29-character string,
        // so changing protocolString means changing these bounds or setSpan throws.
        protocolText.setSpan(colorSpan, 13, 29, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        protocol.text = protocolText

        protocol.setOnClickListener {
            ProtocolDialog().show(supportFragmentManager, "ProtocolDialog")
        }

        //点击发送验证码
        btn.setOnClickListener {
            if (btn.isChecked) {
                val phone = userPhone.text.toString()
                // The first lambda gets a success flag and navigates only on true, so false leaves
                // the screen unchanged; the second lambda shows a toast only for CustomException
                // errors.
                Api.sendMsgCode(PhoneBody(phone), {

                    if (it) {
                        startActivity(Intent(this, MsgCodeActivity::class.java).apply {
                            putExtra("phone", phone)
                        })
                        // Finishing removes this screen from the back stack, so Back from the code
                        // screen does not return here.
                        finish()
                    }

                }) {

                    if (it is CustomException) {
                        ToastUtil.showToast(this, it.msg)
                    }

                }
            }
        }

        //微信授权登录
        signInByWX.setOnClickListener {

            // The authorization result does not come back through this call; it arrives as a
            // MSG_WX_LOGIN_SUCCESS Msg.
            WxShareAndLoginUtils.WxLogin(this)

        }

    }

    override fun onDestroy() {
        // Releases the ImmersionBar set up in onCreate before the activity is torn down.
        ImmersionBar.with(this).destroy()
        super.onDestroy()
    }

    override fun isEnableImmersion(): Boolean {
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        // Only MSG_WX_LOGIN_SUCCESS is handled, and only when obj is a String; other messages are ignored.
        when(msg.what) {
            Msg.MSG_WX_LOGIN_SUCCESS -> {
                if (msg.obj is String) {
                    ViseLog.d(msg.obj)
                    //微信登录授权
                    Api.wxLogin(msg.obj, {

                        // A null result is ignored and the user stays on this screen.
                        if (it != null) {

                            // A null token is stored as "" in both places, so the client and the
                            // saved preference always agree.
                            ApiClient.setToken(it.token ?: "")
                            SPUtils.putBase(this, "token", it.token ?: "")

                            // A null or empty unionid leads to the patient-info load with id, or 0
                            // when id is null, and this screen finishes only in that callback; a
                            // non-empty unionid opens the binding screen instead.
                            if (it.unionid.isNullOrEmpty() ) {
                                LoginManager.getPatientInfo(this, it.id ?: 0) {
                                    finish()
                                }
                            } else {
                                //未绑定手机，跳转绑定
                                startActivity(Intent(this, BindPhoneActivity::class.java).apply {
                                    putExtra("unionid", it.unionid)
                                })
                                finish()
                            }

                        }

                    }) {

                        if (it is CustomException) {
                            ToastUtil.showToast(this, it.msg)
                        }

                    }
                }
            }
        }
    }
}
