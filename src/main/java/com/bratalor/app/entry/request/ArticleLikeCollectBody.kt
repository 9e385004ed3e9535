/*
 * Immutable value pairing an article id with a patient id, both required.
 */
package com.bratalor.app.entry.request

data class ArticleLikeCollectBody(
        val article_id:Int,
        val patient_id:Int
)
