package com.bratalor.app.entry.request

/**
 * 删除帖子
 */
data class DeletePostsBody(
    val id: Int,
    val patient_id: Int
)
