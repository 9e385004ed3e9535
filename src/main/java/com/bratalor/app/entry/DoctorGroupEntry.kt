/*
 * Holds one doctor listing: doctor id, real name, branch name and image.
 */
package com.bratalor.app.entry

data class DoctorGroupEntry(
    val branch_name: String,
    val doctor_id: Int,
    val img: String,
    val real_name: String
)
