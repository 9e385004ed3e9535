package com.bratalor.app.entry.request

/**
 * 历史记录搜索
 */
data class HistoryRecordBody(
    val patient_id: Int,
    val search: String,
    val type: Int//0用药 1就诊诊所 2评估历史 3咨询历史 4会员开通历史 5订单历史 6服务列表 7帖子列表 8用药计划列表
)
