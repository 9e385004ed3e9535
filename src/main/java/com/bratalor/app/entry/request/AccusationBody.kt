/*
 * Immutable value holding an accusation id, content text, patient id and integer type.
 */
package com.bratalor.app.entry.request

data class AccusationBody
    (
    val accusation_id: Int,
    val content: String,
    val patient_id: Int,
    val type: Int
)
