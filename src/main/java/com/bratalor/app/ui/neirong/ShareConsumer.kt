package com.bratalor.app.ui.neirong

import android.app.Activity
import com.bratalor.app.entry.ArticleDetailEntry
import com.jallarix.common.util.WxShareAndLoginUtils
import io.reactivex.functions.Consumer

/**
 * 分享文章
 */
internal class ShareConsumer(
    private val article: ArticleDetailEntry,
    private val parent: ArticleShareParent,
    private val code: Int
) : Consumer<Int> {
    /**
     * The emitted value is ignored; everything shared comes from the article.
     */
    override fun accept(integer: Int?) {
        WxShareAndLoginUtils.WxUrlShare(
            parent.parent.parent as Activity,
            article.share_article_url,
            article.title,
            article.sub_content,
            if (article.img_cover.isEmpty()) {
                ""
            } else {
                // The check avoids indexing an empty cover list, and only the first cover is
                // shared.
                article.img_cover[0]
            },
            0
        )
    }
}
