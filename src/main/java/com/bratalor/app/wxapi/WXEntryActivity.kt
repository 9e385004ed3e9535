package com.bratalor.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bratalor.app.common.Msg
import com.jallarix.common.util.WxShareAndLoginUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * Started by WeChat with the answer to a login or share request: a granted login posts
 * MSG_WX_LOGIN_SUCCESS with the code for SignInActivity / MsgCodeActivity, a completed share posts
 * MSG_WX_SHARE_SUCCESS; then it closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        WXAPIFactory.createWXAPI(this, WxShareAndLoginUtils.APP_ID, true).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) return
        when (resp) {
            is SendAuth.Resp -> EventBus.getDefault().post(Msg(Msg.MSG_WX_LOGIN_SUCCESS, resp.code))
            is SendMessageToWX.Resp -> EventBus.getDefault().post(Msg(Msg.MSG_WX_SHARE_SUCCESS))
        }
    }
}
