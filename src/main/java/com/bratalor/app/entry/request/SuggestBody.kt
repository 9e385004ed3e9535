/*
 * Holds the fields of a suggestion; img_urls is typed Any?, so it accepts any value and defaults
 * to null.
 */
package com.bratalor.app.entry.request

data class SuggestBody(val patient_id: Int, val reason: String, val img_urls: Any? = null)
