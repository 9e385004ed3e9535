package com.bratalor.app.entry

// 订单详情 Entry
data class OrderDetailEntry (
    val cash: String,
    val created_at: String,
    val express_company: String,
    val express_number: String,
    val first_img: String,
    val intergral: Int,
    val numbers: Int,
    val order_amount: String,
    val order_integral: Int,
    val order_sn: String,
    val order_status: Int,
    val patient_id: Int,
    val pay_amount: String,
    val pay_status: Int,
    val product_id: Int,
    val product_name: String
)
