/*
 * Six String fields, all required except categoryBedge, which may be null.
 */
package com.bratalor.app.entry

data class MessageCategoryDistinctEntry(
        val categoryBedge: String?,
        val categoryCode: String,
        val categoryIco: String,
        val categoryName: String,
        val latestContent: String,
        val latestTime: String
)
