/*
 * Wraps a single phone string in a data class, giving value equality and copy.
 */
package com.bratalor.app.entry.request

data class PhoneBody(

    val phone: String
)
