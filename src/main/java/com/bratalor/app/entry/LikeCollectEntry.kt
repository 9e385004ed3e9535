package com.bratalor.app.entry

/**
 * 点赞和收藏状态
 */
data class LikeCollectEntry(
    val is_collect: Int,
    val is_zan: Int
)
