/*
 * Immutable value of sixteen fields; id, isRead, rstatus and userId are Ints, the rest Strings,
 * and none accept null.
 */
package com.bratalor.app.entry

data class MessageEntry(
    val bannerUrl: String,
    val categoryCode: String,
    val createdAt: String,
    val ext: String,
    val id: Int,
    val isRead: Int,
    val linkUrl: String,
    val roleType: String,
    val rstatus: Int,
    val styleCode: String,
    val subItemDetail: String,
    val subItemIco: String,
    val subItemTitle: String,
    val subTitle: String,
    val title: String,
    val userId: Int
)
