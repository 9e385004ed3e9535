/*
 * Single-line immutable value pairing a category id with a patient id.
 */
package com.bratalor.app.entry.request

data class CircleBody(val category_id:Int,val patient_id:Int)
