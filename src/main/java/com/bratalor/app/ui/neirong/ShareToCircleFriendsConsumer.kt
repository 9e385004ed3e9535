/*
 * An Rx consumer that shares an article link to the WeChat timeline. The emitted Int is ignored,
 * and only the captured article and the handler's activity are used.
 */
package com.bratalor.app.ui.neirong

import com.bratalor.app.entry.ArticleDetailEntry
import com.jallarix.common.http.ApiClient
import com.jallarix.common.util.WxShareAndLoginUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import io.reactivex.functions.Consumer

internal class ShareToCircleFriendsConsumer(private val article: ArticleDetailEntry, private val handler: ShareOptionHandler) : Consumer<Int> {
	/**
	 * Read on every access, so the link follows the current base URL of the Retrofit instance.
	 */
	private val baseURL: String
		get() = ApiClient.retrofit.baseUrl().toString()

	/**
	 * Same as ShareToWxConsumer except the last argument is WXSceneTimeline.
	 */
	override fun accept(integer: Int?) {
		WxShareAndLoginUtils.WxUrlShare(handler.listener.activity, baseURL + "articleDetail?article_id=" + article.id, article.title, article.sub_content, if (article.img_cover.isEmpty()) "" else article.img_cover[0], SendMessageToWX.Req.WXSceneTimeline)
	}
}
