/*
 * Carries one home-page banner record, with an Int id and every other field a String.
 */
package com.bratalor.app.entry

data class HomePageBannerEntry(
    val created_at: String,
    val id: Int,
    val name: String,
    val others: String,
    val type: String,
    val value: String
)
