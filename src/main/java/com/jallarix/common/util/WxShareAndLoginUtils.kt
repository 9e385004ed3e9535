package com.jallarix.common.util

import android.app.Activity
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat login and sharing through the WeChat open SDK. The answer comes back to the app's
 * wxapi.WXEntryActivity. Without the WeChat app installed, the SDK sends nothing.
 */
object WxShareAndLoginUtils {

    /** The app id that login and sharing register with the WeChat SDK (a placeholder id). */
    const val APP_ID = "wx0000000000000000"

    /** scene of a chat (0); the timeline is 1. */
    const val WECHAT_FRIEND = SendMessageToWX.Req.WXSceneSession

    private const val THUMB_SIZE = 120

    private fun api(activity: Activity) = WXAPIFactory.createWXAPI(activity, APP_ID, true).apply { registerApp(APP_ID) }

    fun WxLogin(activity: Activity) {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "login"
        api(activity).sendReq(req)
    }

    /** Shares a web page. Loads the image with Glide, so it must run off the main thread. */
    fun WxUrlShare(activity: Activity, url: String?, title: String?, description: String?, imageUrl: String?, scene: Int) {
        val message = WXMediaMessage(WXWebpageObject(url))
        message.title = title
        message.description = description
        if (!imageUrl.isNullOrEmpty()) {
            try {
                message.setThumbImage(Glide.with(activity).asBitmap().load(imageUrl).submit(THUMB_SIZE, THUMB_SIZE).get())
            } catch (e: Exception) {
                // shared without a picture
            }
        }
        send(activity, message, "webpage", scene)
    }

    fun WxTextShare(activity: Activity?, text: String, scene: Int) {
        activity ?: return
        val message = WXMediaMessage(WXTextObject(text))
        message.description = text
        send(activity, message, "text", scene)
    }

    private fun send(activity: Activity, message: WXMediaMessage, type: String, scene: Int) {
        val req = SendMessageToWX.Req()
        req.transaction = type + System.currentTimeMillis()
        req.message = message
        req.scene = scene
        api(activity).sendReq(req)
    }
}
