package com.bratalor.app.entry

/**
 * 邀请记录实体类
 */
data class InvitationEntry (
    val created_at: String,//创建时间
    val head_img: String,//用户头像
    val id: Int,//用户Id
    val name: String//用户昵称
)
