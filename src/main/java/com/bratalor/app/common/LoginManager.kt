/*
 * Keeps the signed-in patient in process memory and runs sign-in, restore, refresh and logout.
 * autoLogin reads a saved patient_id and either fetches that patient or opens SignInActivity.
 * login sends the code, the phone and the JPush registration ID, stores the returned token, then
 * goes on into getPatientInfo. A successful fetch keeps the patient, saves its id and opens
 * MainActivity; every failure path opens sign-in. logout clears memory, the token and both
 * preferences, then posts MSG_LOGOUT.
 */
package com.bratalor.app.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import cn.jpush.android.api.JPushInterface

import com.bratalor.app.entry.PatientDetailEntry
import com.bratalor.app.entry.request.PhoneLoginBody
import com.bratalor.app.http.Api
import com.bratalor.app.ui.MainActivity
import com.bratalor.app.ui.signin.SignInActivity
import com.bratalor.app.ui.wode.ConfirmDialog
import com.vise.log.ViseLog
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.http.ApiClient
import com.jallarix.common.http.CustomException
import com.jallarix.common.util.SPUtils

import org.greenrobot.eventbus.EventBus

object LoginManager {

    /**
     * Non-null exactly while signed in; isLogined and patientId read only this field.
     */
    var patient: PatientDetailEntry? = null

    // Patient fetches asked and answered, by number: an answer older than one already taken is
    // not stored over it (two fetches in flight may answer in either order).
    private var patientAsked = 0
    private var patientAnswered = 0

    fun isLogined(): Boolean {
        return LoginManager.patient != null
    }

    //未登录的时候返回0
    fun patientId(): Int {
        // With no patient this gives 0, and updatePatientInfo passes that straight into its
        // request.
        return LoginManager.patient?.id ?: 0
    }

    fun autoLogin(activity: Activity, complete: (()->Unit)? = null){
        val patientId = SPUtils.getInt(activity, "patient_id")

        // Only a saved id above 0 is tried; anything else, including whatever SPUtils returns for
        // a missing key, goes straight to sign-in.
        if(patientId > 0){
            getPatientInfo(activity, patientId, complete)
        }else{
            startSignIn(activity, complete)
        }
    }

    /**
     * A null result or any error goes to sign-in; a CustomException also shows its message.
     */
    fun getPatientInfo(activity: Activity, id: Int, complete: (()->Unit)? = null){
        Api.getPatientDetail(id, success = {
            if(it == null){
                startSignIn(activity, complete)
            }else{
                patient = it
                ViseLog.d(patient)

                // Saving the id lets the next autoLogin restore this patient without a new login.
                SPUtils.putBase(activity, "patient_id", it.id)

                activity.startActivity(Intent(activity, MainActivity::class.java))
                // complete runs after whichever activity was started, on every branch, so it fires
                // once per response.
                complete?.invoke()
            }
        }, error = {
            when(it){
                is CustomException -> {
                    ToastUtil.showToast(activity, it.msg)
                    startSignIn(activity, complete)
                }
                else -> startSignIn(activity, complete)
            }
        })
    }

    fun updatePatientInfo(complete: (()->Unit)? = null){
        // Numbers the request before it is sent. Example: calls 1 and 2 are in flight and 2
        // answers first, setting patientAnswered to 2. When 1 answers, 1 > 2 is false, so the
        // older patient is dropped.
        val asked = ++patientAsked
        Api.getPatientDetail(patientId(), success = {
            if(it != null){
                if (asked > patientAnswered) {
                    patientAnswered = asked
                    patient = it
                }
                // complete still runs when a stale answer is dropped, but not on a null answer,
                // and no error callback is passed.
                complete?.invoke()
            }
        })
    }

    fun firstLogin(activity: AppCompatActivity){
        ConfirmDialog().apply {
            arguments = Bundle().apply {
                putInt("type", 1)
            }
            setListener { pos: Int ->
                when(pos){
                    // Only position 1 is handled, by logging out; any other position does nothing
                    // here.
                    1 -> {
                        logout(activity)
                    }
                }
            }.show(activity.supportFragmentManager, "ConfirmDialog")
        }
    }

    internal fun startSignIn(activity: Activity, complete: (()->Unit)? = null){
        activity.startActivity(Intent(activity, SignInActivity::class.java))
        complete?.invoke()
    }

    fun logout(activity: Activity){
        // Memory is cleared first, so isLogined is already false when the sign-in screen starts
        // and when MSG_LOGOUT subscribers run.
        patient = null
        ApiClient.setToken("")
        SPUtils.removeKeyName(activity, "patient_id")
        SPUtils.removeKeyName(activity, "token")

        activity.startActivity(Intent(activity, SignInActivity::class.java))
        EventBus.getDefault().post(Msg(Msg.MSG_LOGOUT))
    }

    fun login(activity: Activity, code: String, phone: String, unionid: String? = null, complete: (()->Unit)? = null){
        val body = PhoneLoginBody(
            code,
            phone,
            JPushInterface.getRegistrationID(activity),
            unionid
        )
        ViseLog.d(body)

        Api.login(body, success = {
            if(it != null){
                ApiClient.setToken(it.token ?: "")
                // A null token is saved as an empty string, which App reads back into ApiClient on
                // the next start.
                SPUtils.putBase(activity, "token", it.token ?: "")

                // The token is already set in ApiClient when this follow-up detail request for the
                // returned id is made.
                getPatientInfo(activity, it.id, complete)
            }
        }, error = {
            when(it){
                is CustomException -> {
                    ToastUtil.showToast(activity, it.msg)
                    startSignIn(activity, complete)
                }
                else -> startSignIn(activity, complete)
            }
        })
    }
}
