/*
 * Lets the patient submit an invite code tied to their patient id. On a true result it shows a
 * toast, tells listeners to reload the task list, refreshes the patient info and then closes. A
 * false result changes nothing on screen. A `CustomException` error shows its message, and any
 * other error is silent.
 */
package com.bratalor.app.ui.shouye.signin

import android.os.Bundle
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.request.InviteCodeEntry
import com.bratalor.app.http.Api
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.http.CustomException
import kotlinx.android.synthetic.main.activity_invite_code.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InviteCodeActivity : PatientBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)

        toolbarBack.setOnClickListener { finish() }
        toolbarTitle.text = "输入邀请码"
        toolbarSubtitle.text = ""

        submitCode.setOnClickListener {
            // Empty input sends no request, but input made only of spaces is still sent.
            if(inviteCode.text.length>0){
                Api.inputInviteCode(InviteCodeEntry(inviteCode.text.toString(), LoginManager.patientId()), success = {

                    if(it){
                        ToastUtil.showToast(this,"输入邀请码成功")
                        // MSG_UPDATE_PATIENT_NUM is posted only after the patient refresh completes. finish() runs
                        // right away without waiting for it.
                        EventBus.getDefault().post(Msg(Msg.MSG_UPDATE_TASK_LIST))
                        LoginManager.updatePatientInfo {
                            EventBus.getDefault().post(Msg(Msg.MSG_UPDATE_PATIENT_NUM))
                        }
                        finish()
                    }

                }, error = {
                    if(it is CustomException){
                        // Only `CustomException` errors show a message here.
                        ToastUtil.showToast(this,it.msg)
                    }
                })
            }
        }
    }


    /**
     * The handler is empty, so messages posted to this screen do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }
}
