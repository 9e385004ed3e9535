package com.bratalor.app.entry.request

/**
 * 今日签到、领取积分
 */
data class GetIntegralBody(
    val patient_id: Int,
    val task_id: Int//任务ID
)
