package com.bratalor.app.entry.request

/**
 * 支付下单
 */
data class CreateOrderBody(
    val buyer_address: String,//地址
    val buyer_name: String,//姓名
    val buyer_phone: String,//电话
    val numbers: Int,//数量
    val patient_id: Int,
    val product_id: Int
)
