/*
 * Single-line immutable value holding a circle id, a patient id and an integer r_status.
 */
package com.bratalor.app.entry.request

data class CircleLikeBody(val circle_id:Int,val patient_id: Int,val r_status:Int)
