/*
 * Task record whose fields are all read-only except resId, which callers may reassign after
 * construction.
 */
package com.bratalor.app.entry

data class TaskEntry(
    val draw_type: Int,
    val id: Int,
    val `is_finish`: Int,
    val is_give_invite: Int,
    val name: String,
    val number: Int,
    val type: Int,
    val url: String,
    var resId: Int
)
