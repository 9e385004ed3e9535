/*
 * Rebuilds the first page's recommended-article rows in the fragment's SwipePageRecyclerView each
 * time a non-null result arrives. It removes the rows added last time, refills
 * fragment.listArticle, and appends one row per item: the article layout for type 1, the video
 * layout otherwise. A "look more" row follows, then the list is refreshed. The removal count comes
 * from listArticle, so it only matches while listArticle holds exactly the items whose rows were
 * appended on the previous call.
 */
package com.bratalor.app.ui.shouye

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.entry.ArticleEntry
import com.bratalor.app.entry.ListEntry
import com.bratalor.app.ui.neirong.ArticleDetailActivity
import com.bratalor.app.ui.neirong.VideoDetailActivity
import com.jallarix.common.util.GlideRoundTransform
import com.jallarix.common.widget.SwipePageRecyclerView
import org.greenrobot.eventbus.EventBus

/**
 * 首页推荐文章
 */
class RecommendArticleListHandler (private val fragment: FirstPageFragment) : (ListEntry<ArticleEntry>?) -> Unit {
    override fun invoke(entry: ListEntry<ArticleEntry>?) {
        // A null entry leaves both listArticle and the displayed rows unchanged.
        if (entry != null) {
                // Drop the previously added articles plus the trailing "look more" item
                if (fragment.listArticle.size > 0) {
                    // Example: if 5 articles were shown before, removeLast(6) drops those 5 rows
                    // plus the look-more row.
                    fragment.contentView.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                        .removeLast(fragment.listArticle.size + 1)
                }
                fragment.listArticle.clear()

            // From here listArticle holds only the new page, and rows are appended in this same
            // order after any earlier rows.
            fragment.listArticle.addAll(entry.list)

            for (item in fragment.listArticle) {
                // Any type value other than 1, including 0 or unknown codes, falls through to the
                // video layout.
                if (item.type == 1) {
                    fragment.contentView.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).addItem(1, R.layout.item_article,
                        listOf(1)) { v, _ ->
                        v.findViewById<TextView>(R.id.articleTitle).text = item.title
                        v.findViewById<TextView>(R.id.articleContent).text = item.sub_content
                        // Only the first cover URL is loaded, so each item needs at least one
                        // entry in img_cover when its row is bound.
                        Glide.with(fragment).load(item.img_cover[0]).apply(RequestOptions.bitmapTransform(
                            GlideRoundTransform(4)
                        )).into(v.findViewById(R.id.articleIcon))
                        // Only is_price equal to 1 shows the paid badge; every other value hides
                        // it.
                        v.findViewById<TextView>(R.id.isPaid).visibility = if (item.is_price == 1) View.VISIBLE else View.GONE
                        v.findViewById<TextView>(R.id.collect).text = "收藏 ${item.collect_nums}"
                        v.findViewById<TextView>(R.id.zan).text = "点赞 ${item.zan_nums}"
                        v.setOnClickListener {
                            val intent = Intent(fragment.activity, ArticleDetailActivity::class.java)
                            // Both detail screens receive the item id under the same "articleId"
                            // extra key.
                            intent.putExtra("articleId", item.id)
                            fragment.startActivity(intent)
                        }
                    }
                } else {
                    fragment.contentView.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).addItem(1, R.layout.item_video2,
                        listOf(1)) { v, _ ->
                        v.findViewById<TextView>(R.id.videoTitle).text = item.title
                        Glide.with(fragment).load(item.img_cover[0]).apply(RequestOptions.bitmapTransform(
                            GlideRoundTransform(8)
                        )).into(v.findViewById(R.id.videoCover))
                        v.findViewById<TextView>(R.id.videoSubTitle).text = "主讲医生：${item.author_name}"
                        v.findViewById<TextView>(R.id.isVideoPaid).visibility = if (item.is_price == 1) View.VISIBLE else View.GONE
                        // The price text is shown only for paid videos and set to GONE otherwise.
                        if (item.is_price == 1) {
                            v.findViewById<TextView>(R.id.videoPrice).text = "¥ ${item.article_price}"
                            v.findViewById<TextView>(R.id.videoPrice).visibility = View.VISIBLE
                        } else {
                            v.findViewById<TextView>(R.id.videoPrice).visibility = View.GONE
                        }
                        v.setOnClickListener {
                            val intent = Intent(fragment.activity, VideoDetailActivity::class.java)
                            intent.putExtra("articleId", item.id)
                            fragment.startActivity(intent)
                        }
                    }
                }
            }
            // Appended after the articles, only when there are some, so the removal above (which
            // runs only when listArticle was non-empty) always takes it away again.
            if (fragment.listArticle.isNotEmpty()) fragment.contentView.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).addItem(1, R.layout.item_look_more,
                listOf(1)) { v, _ ->
                v.findViewById<TextView>(R.id.lookMore).setOnClickListener {
                    // Posts a page-change message with argument 1 on the default EventBus, so the
                    // tap is handled by whichever subscriber receives Msg.
                    EventBus.getDefault().post(Msg(Msg.MSG_CHANGE_PAGE, 1))
                }
            }

            // Called once, after all removals and additions, so the view refreshes once for the
            // whole batch.
            fragment.contentView.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
        }
    }
}
