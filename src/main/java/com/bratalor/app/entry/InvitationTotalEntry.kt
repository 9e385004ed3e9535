/*
 * Groups two read-only integer totals that summarize a user's invitations and the points they
 * earned.
 */
package com.bratalor.app.entry

data class InvitationTotalEntry(
    val intergral_number: Int,//		积分总数量
    val invitation_number: Int//	邀请人总数量
)
