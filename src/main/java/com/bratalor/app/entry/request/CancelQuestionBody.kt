/*
 * Immutable value pairing an id with a patient id, and equality compares both.
 */
package com.bratalor.app.entry.request

data class CancelQuestionBody
(
        val id: Int,
        val patient_id: Int
)
