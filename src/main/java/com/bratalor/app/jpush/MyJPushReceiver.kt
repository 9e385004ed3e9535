/*
 * Receives JPush callbacks. Custom messages and arrived notifications are logged and then trigger
 * the same MessageManager.getMessageCategory() call. A tapped notification brings the app to the
 * front or starts it. A new registration ID is uploaded together with the patient id.
 */
package com.bratalor.app.jpush

import android.content.Context
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.MessageManager
import com.bratalor.app.entry.request.JPushRegisterBody
import com.bratalor.app.http.Api
import com.vise.log.ViseLog
import com.jallarix.common.extutil.AppUtils
import com.jallarix.common.extutil.PackageUtils

class MyJPushReceiver:JPushMessageReceiver(){

    override fun onMessage(context: Context?, msg: CustomMessage?) {
        ViseLog.d(msg)
        MessageManager.getMessageCategory()
    }

    //    消息到达
    override fun onNotifyMessageArrived(context: Context?, msg: NotificationMessage?) {
        ViseLog.d(msg)
        MessageManager.getMessageCategory()
    }

    //点击消息：应用在后台时尝试切到前台，否则启动应用
    override fun onNotifyMessageOpened(context: Context?, msg: NotificationMessage?) {
        ViseLog.d(msg)

        // Short-circuit order matters: setTopApp is only attempted when the app is in the
        // background. If the app is in the foreground, or setTopApp returns false, startApp
        // launches the package.
        if(!AppUtils.isAppInBackground(context) || !AppUtils.setTopApp(context)){
            PackageUtils.startApp(context,context?.packageName)
        }
    }

 //    注册成功回调
    override fun onRegister(context: Context?, registerId: String?) {
        // A null registration ID becomes an empty string, so the body always gets a non-null
        // value.
        val body = JPushRegisterBody("android",registerId?:"","patient",LoginManager.patientId().toString())
        Api.uploadJPushInfo(body){

        }
    }

}
