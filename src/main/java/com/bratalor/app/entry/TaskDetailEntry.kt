/*
 * Immutable holder of six task-detail fields, with equals, hashCode and copy supplied by the data
 * class.
 */
package com.bratalor.app.entry

data class TaskDetailEntry(
    val draw_type: Int,
    val id: Int,
    val name: String,
    val number: Int,
    val type: Int,
    val url: String
)
