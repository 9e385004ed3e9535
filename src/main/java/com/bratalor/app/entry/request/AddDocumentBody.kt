/*
 * Immutable value pairing a patient and cycle with a category code and image URL text.
 */
package com.bratalor.app.entry.request

data class AddDocumentBody(
        val category_code: String,
        val cycle_id: Int,
        val img_urls: String,
        val patient_id: Int
)
