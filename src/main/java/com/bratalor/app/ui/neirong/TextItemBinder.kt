/*
 * Renders the article body HTML into the content TextView with RichText, caching all resources,
 * and shows a loading spinner while the article has not loaded. activity.isComplete is a once-only
 * latch shared with the activity, so rebinding the row does not render again. TextItemCallback is
 * notified when rendering is done.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.bratalor.app.R
import com.zzhoujay.richtext.CacheType
import com.zzhoujay.richtext.RichText

/**
 * 内容模板绑定器
 */
internal class TextItemBinder(
    private val activity: ArticleDetailActivity
) : Function2<View, Int, Unit> {
    override fun invoke(v: View, i: Int) {
        activity.articleDetail?.let {
            if (!activity.isComplete) {
                // The flag is set before rendering starts, so a rebind that comes while RichText
                // is still working is skipped too. The body renders again only after isComplete is
                // set back to false.
                activity.isComplete = true
                RichText.fromHtml(it.content)
                    .cache(CacheType.all)
                    .done(TextItemCallback(this, v))
                    .into(v.findViewById<TextView>(R.id.articleContent))
            }
        }
        // Only the not-yet-loaded state is set here; once the article is loaded, this method
        // leaves these two views' visibility alone.
        if (activity.articleDetail == null) {
            v.findViewById<ProgressBar>(R.id.loadingImage).visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.articleContent).visibility = View.GONE
        }
    }
}
