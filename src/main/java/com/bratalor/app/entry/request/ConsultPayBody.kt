package com.bratalor.app.entry.request

/**
 * 找名医请求体(判断是否支付)
 * @property [id] 会话id
 */
data class ConsultPayBody (
    val id:Int,   //会话ID
    val pay_type:Int //是否支付
)
