// Stand-in for RichText (com.zzhoujay.richtext), which no registry serves: renders HTML into a
// TextView through android.text.Html, with an ImageGetter that downloads each <img> (over OkHttp),
// scales it to the view's width and, with CacheType.all, keeps it in the cache dir.
package com.zzhoujay.richtext

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.zzhoujay.richtext.callback.Callback
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.security.MessageDigest

object RichText {
    internal var cacheDir: File? = null
    internal val client by lazy { OkHttpClient() }

    /** Sets the folder where cached images are kept (under the app's cache dir). */
    @JvmStatic
    fun initCacheDir(context: Context) {
        cacheDir = File(context.cacheDir, "richText").apply { mkdirs() }
    }

    /** Starts a render of [html]; finish it with [RichTextConfig.into]. */
    @JvmStatic
    fun fromHtml(html: String?) = RichTextConfig(html ?: "")
}

/** One render of an HTML text. */
class RichTextConfig internal constructor(private val html: String) {
    private var cacheType: CacheType? = null
    private var callback: Callback? = null

    fun cache(type: CacheType) = apply { cacheType = type }

    /** [callback] is told when the text with its images is in the view. */
    fun done(callback: Callback) = apply { this.callback = callback }

    /** Shows the text at once, then again with its images once they are loaded. */
    fun into(textView: TextView) {
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        val main = Handler(Looper.getMainLooper())
        val width = (textView.width - textView.paddingLeft - textView.paddingRight)
            .takeIf { it > 0 } ?: textView.resources.displayMetrics.widthPixels
        Schedulers.io().scheduleDirect {
            val text = try {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, { image(textView.context, it, width) }, null)
            } catch (e: Exception) {
                null
            }
            main.post {
                if (text != null) textView.text = text
                callback?.done(text != null)
            }
        }
    }

    /** The image at [source], as wide as the view; null (Html's placeholder) when it cannot be had. */
    private fun image(context: Context, source: String?, width: Int): Drawable? {
        if (source.isNullOrEmpty()) return null
        val bytes = try {
            val cached = RichText.cacheDir?.takeIf { cacheType == CacheType.all }
                ?.let { File(it, MessageDigest.getInstance("SHA-1").digest(source.toByteArray()).joinToString("") { b -> "%02x".format(b) }) }
            if (cached != null && cached.exists()) cached.readBytes()
            else RichText.client.newCall(Request.Builder().url(source).build()).execute().use { response ->
                response.body()?.bytes()?.takeIf { response.isSuccessful }
            }?.also { cached?.writeBytes(it) }
        } catch (e: Exception) {
            null
        } ?: return null
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        return BitmapDrawable(context.resources, bitmap).apply {
            setBounds(0, 0, width, bitmap.height * width / bitmap.width)
        }
    }
}
