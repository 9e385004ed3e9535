package com.bratalor.app.ui.neirong

import com.bratalor.app.entry.ArticleDetailEntry
import com.jallarix.common.http.ApiClient
import com.jallarix.common.util.WxShareAndLoginUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import io.reactivex.functions.Consumer

internal class ShareToWxConsumer(private val article: ArticleDetailEntry, private val handler: ShareOptionHandler) : Consumer<Int> {
	private val baseURL: String
		get() = ApiClient.retrofit.baseUrl().toString()

	// The link is the Retrofit base URL plus articleDetail with the article id. An empty cover
	// list sends an empty image. The last argument WECHAT_FRIEND is the only difference from
	// ShareToCircleFriendsConsumer.
	override fun accept(integer: Int?) {
		WxShareAndLoginUtils.WxUrlShare(handler.listener.activity, baseURL + "articleDetail?article_id=" + article.id, article.title, article.sub_content, if (article.img_cover.isEmpty()) "" else article.img_cover[0], WxShareAndLoginUtils.WECHAT_FRIEND)
	}
}
