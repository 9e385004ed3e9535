package com.bratalor.app.jpush

import cn.jpush.android.service.JCommonService

/**
 * JPUSH 所需的 service，无需额外实现
 */
class MyJPushService:JCommonService(){
}
