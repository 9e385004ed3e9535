/*
 * Shows an empty view and requests the storage and phone permission groups, minus the voicemail
 * permission. On grant it runs LoginManager.autoLogin and finishes only in that callback. On
 * denial it finishes at once. Immersion is disabled, and the Msg subscriber ignores every event.
 */
package com.bratalor.app.ui

import android.os.Bundle
import android.view.View
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashActivity : PatientBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(View(this))
        //申请存储和电话权限
        val permissionList = ArrayList<String>()
        permissionList.addAll(Permission.Group.STORAGE)
        permissionList.addAll(Permission.Group.PHONE)

        //不申请语音信箱权限
        permissionList.remove("com.android.voicemail.permission.ADD_VOICEMAIL")
        AndPermission.with(this).runtime().permission(permissionList.toTypedArray()).onGranted {
            LoginManager.autoLogin(this){
                finish()
            }
        }.onDenied {
            finish()
        }.start()
    }

    override fun isEnableImmersion(): Boolean {
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain( msg: Msg) {

    }
}
