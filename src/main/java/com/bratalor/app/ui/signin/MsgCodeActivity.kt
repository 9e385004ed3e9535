/*
 * Runs the sign-in screen that accepts an SMS code sent to the phone number passed in the intent,
 * with WeChat login as an alternative. The code entry enables the confirm button, and a tap hands
 * the code, phone and unionid to LoginManager.login. One interval stream drives a countdown; when
 * it reaches zero the label becomes a resend link that restarts the same stream through the stored
 * onNext. A WeChat login result arrives as a Msg in handleMsgOnMain, where Api.wxLogin either
 * loads the patient or opens BindPhoneActivity.
 */
package com.bratalor.app.ui.signin

import android.content.Intent
import android.os.Bundle
import android.widget.CheckedTextView
import android.widget.TextView
import com.dhh.rxlifecycle2.RxLifecycle
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.request.PhoneBody
import com.bratalor.app.http.Api
import com.gyf.barlibrary.ImmersionBar
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.http.ApiClient
import com.jallarix.common.http.CustomException
import com.jallarix.common.util.SPUtils
import com.jallarix.common.util.ValidatorUtils
import com.jallarix.common.util.WxShareAndLoginUtils
import com.jallarix.common.widget.PasswordView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

class MsgCodeActivity : PatientBaseActivity() {

    var unionid:String? = null
    var phone = ""
    var code = ""
    /**
     * Emits 0, 1, 2… one second apart and ends at onDestroy. Each subscribe starts a new count
     * from 0, so a resend restarts the countdown at 60.
     */
    val observable = Observable.interval(1, TimeUnit.SECONDS)
        .compose(RxLifecycle.with(this).bindOnDestroy<Long>())
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
    /**
     * Assigned at the end of onCreate before the first tick, which arrives a second later, so
     * onNext can read it safely.
     */
    lateinit var disposable: Disposable
    /**
     * Kept as a field so the resend callback can resubscribe with the same countdown logic.
     */
    lateinit var onNext: Consumer<Long>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_code)
        ImmersionBar.with(this).transparentNavigationBar().init()
        // The value goes into a non-null String, so the activity needs a "phone" extra to start.
        phone = intent.getStringExtra("phone")
        unionid = intent.getStringExtra("unionid")
        findViewById<TextView>(R.id.tip).text = "验证码已发送${ValidatorUtils.phoneNoHide(phone)}"
        findViewById<PasswordView>(R.id.inputCode).setPasswordListener(object :
            PasswordView.PasswordListener {
            override fun passwordChange(changeText: String?) {
                // code is only refreshed when every digit is entered, so a partial entry keeps the
                // last complete code, but the button is unchecked then.
                if (findViewById<PasswordView>(R.id.inputCode).isInputComplete) {
                    code = findViewById<PasswordView>(R.id.inputCode).password
                }
                findViewById<CheckedTextView>(R.id.btn).isChecked = findViewById<PasswordView>(R.id.inputCode).isInputComplete
            }

            override fun keyEnterPress(password: String?, isComplete: Boolean) {
            }

            override fun passwordComplete() {
            }
        })
        findViewById<CheckedTextView>(R.id.btn).setOnClickListener {
            // The checked state is the gate: login runs only while the code entry is complete.
            if (findViewById<CheckedTextView>(R.id.btn).isChecked) {
                LoginManager.login(this, code, phone, unionid) {
                    finish()
                }
            }
        }
        // 60-second countdown; once it runs out the code can be requested again
        onNext = Consumer<Long> {
            // Tick 0 shows 60秒 and tick 59 shows 1秒. Tick 60 gives time 0, which stops the
            // countdown.
            val time = 60 - it.toInt()
            if (time <= 0) {
                disposable.dispose()
                findViewById<TextView>(R.id.time).text = "重新发送"
                // A new listener is installed each time the countdown expires, replacing the
                // previous one.
                findViewById<TextView>(R.id.time).setOnClickListener {
                    Api.sendMsgCode(PhoneBody(phone), {
                        if (it && disposable.isDisposed) {
                            // The countdown restarts only after a successful send, once even when
                            // two sends succeed. On failure "重新发送" stays tappable.
                            disposable = observable.subscribe(onNext)
                        }
                    }, {
                        if (it is CustomException) {
                            ToastUtil.showToast(this, it.msg)
                        }
                    })
                }
            } else {
                findViewById<TextView>(R.id.time).text = "${time}秒"
                // Clears the resend listener so that tapping the label during the countdown does
                // nothing.
                findViewById<TextView>(R.id.time).setOnClickListener(null)
            }
        }
        disposable = observable.subscribe(onNext)
        findViewById<TextView>(R.id.signInByWX).setOnClickListener {
            WxShareAndLoginUtils.WxLogin(this)
        }
    }

    override fun onDestroy() {
        // Releases the ImmersionBar state set up in onCreate before the base teardown.
        ImmersionBar.with(this).destroy()
        super.onDestroy()
    }

    override fun isEnableImmersion(): Boolean {
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        // Only MSG_WX_LOGIN_SUCCESS with a String payload is handled; that string goes to Api.wxLogin.
        if (msg.what == Msg.MSG_WX_LOGIN_SUCCESS && msg.obj is String) {
            // A null entry is ignored. Errors show a toast only when they are CustomException.
            Api.wxLogin(msg.obj, {entry ->
                entry?.run {
                    // The token is applied and saved as SignInActivity does.
                    ApiClient.setToken(entry.token ?: "")
                    SPUtils.putBase(this@MsgCodeActivity, "token", entry.token ?: "")
                    // Without a unionid the account is loaded by id (0 if missing). Otherwise the
                    // user is sent to bind a phone, carrying the unionid.
                    if (entry.unionid.isNullOrEmpty()) {
                        LoginManager.getPatientInfo(this@MsgCodeActivity, entry.id?:0) {
                            finish()
                        }
                    } else {
                        startActivity(
                            Intent(this@MsgCodeActivity,
                            BindPhoneActivity::class.java).apply {
                            putExtra("unionid", entry.unionid)
                        })
                        finish()
                    }
                }
            }, {
                if (it is CustomException) {
                    ToastUtil.showToast(this, it.msg)
                }
            })
        }
    }
}
