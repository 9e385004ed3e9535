package com.bratalor.app.entry

// 我的圈子 Entry
data class MyCicleEntry (
    val category_id: Int,
    val category_name: String,
    val image: String
)
