/*
 * Holds a doctor's hospital name, address, description and a list of VisitEntry items.
 */
package com.bratalor.app.entry

data class DoctorVisitEntry(
    val description: String,
    val doctor_id: Int,
    val hospital_address: String,
    val hospital_name: String,
    val id: Int,
    val visit_json: List<VisitEntry>
)
