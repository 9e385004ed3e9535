package com.bratalor.app.entry.request

/**
 * 对话请求体
 */
data class ConversationBody (
    val answer_type:Int,//内容类型
    val content: String,//发送的内容
    val id:Int,   //会话ID
    val patient_id: Int,  //用户id
    val voice_time:Int? = null  //语音时长
)
