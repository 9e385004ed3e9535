package com.bratalor.app.entry.request

/**
 * 填写邀请码
 */
data class InviteCodeEntry(
    val invite_code: String,
    val patient_id: Int
)
