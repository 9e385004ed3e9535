package com.bratalor.app.entry

/**
 * 积分记录实体类
 */
data class IntegralRecordEntry(
    val created_at: String,//创建时间
    val id: Int,
    val intergral_name: String,//任务积分名称
    val intergral_number: Int,//增加积分数字
    val order_sn: String,//订单编号
    val patient_id: Int,//用户id
    val task_id: Int,//	任务ID
    val type: Int//0：不显示+号 1：显示+号
)
