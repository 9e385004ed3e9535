package com.bratalor.app.entry

// 订单 Entry
data class OrderEntry (
    val cash: String,
    val created_at: String,
    val first_img: String,
    val intergral: Int,
    val order_sn: String,
    val order_status: Int,
    val pay_status: Int,
    val pay_type: Int,
    val product_id: Int,
    val product_name: String
)
