/*
 * Mutable value for a comment, where p_id and p_patient_id default to null when omitted.
 */
package com.bratalor.app.entry.request

data class ArticleCommentBody (
        var article_id:Int,
        var patient_id:Int,
        var content:String,
        var type:Int,
        var p_id:Int? = null,
        var p_patient_id:Int?=null
)
