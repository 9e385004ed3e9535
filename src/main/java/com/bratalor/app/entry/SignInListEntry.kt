/*
 * Groups the list of sign-in day entries with an integer sign_date value.
 */
package com.bratalor.app.entry

data class SignInListEntry(
    val list: List<SignInDataEntry>,
    val sign_date: Int
)
