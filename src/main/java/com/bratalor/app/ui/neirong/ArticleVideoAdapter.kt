/*
 * RecyclerView adapter that shows a mixed list of ArticleEntry rows and picks each row's layout
 * from the entry's type: 1 is an article card, 2 is a video card. Each bind fills the texts and
 * loads the first cover image through Glide with a GlideRoundTransform. It also shows or hides the
 * paid markers from is_price. Finally it sets a click that starts the matching detail activity,
 * with the entry id under the "articleId" extra.
 */
package com.bratalor.app.ui.neirong

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.bratalor.app.entry.ArticleEntry
import com.jallarix.common.util.GlideRoundTransform
import com.jallarix.common.widget.VH

class ArticleVideoAdapter() : RecyclerView.Adapter<VH>() {
  /**
   * When the fragment has no context, neither lateinit property is assigned, and the first read of
   * either one throws.
   */
  constructor(fragment: Fragment, listArticle: List<ArticleEntry>) : this() {
    //?.let作用域，context[it]
    fragment.context?.let {
      context = it
      this.listArticle = listArticle
    }
  }

  constructor(activity: Activity, listArticle: List<ArticleEntry>) : this() {
    context = activity
    this.listArticle = listArticle
  }


  /**
   * The view type is the entry's own type, so onCreateViewHolder receives 1, 2 or any other value
   * straight from the data.
   */
  override fun getItemViewType(position: Int): Int {
    return listArticle[position].type
  }

  private lateinit var context: Context
  private lateinit var listArticle: List<ArticleEntry>
  override fun onCreateViewHolder(parent: ViewGroup, type: Int): VH {
    return when (type) {
      1 -> VH(
          LayoutInflater.from(context).inflate(
              R.layout.item_article, parent, false))
      2 -> VH(LayoutInflater.from(context).inflate(
          R.layout.item_video2, parent, false))
      else -> VH(View(context))//注意：异常情况可能会出现
    }
  }

  override fun getItemCount(): Int {
    return listArticle.size
  }

  override fun onBindViewHolder(holder: VH, position: Int) {
    val v = holder.v
    val entry = listArticle[position]
    when (entry.type) {
      1 -> {
        v.findViewById<TextView>(R.id.articleTitle).text = entry.title
        v.findViewById<TextView>(R.id.articleContent).text = entry.sub_content
        //Glider 加载圆角
        Glide.with(v.context).load(entry.img_cover[0]).apply(
            RequestOptions.bitmapTransform(GlideRoundTransform(4))).into(
            v.findViewById<ImageView>(
                R.id.articleIcon))
        // Visibility is set in both cases, so a recycled view never keeps a previous row's paid
        // tag.
        v.findViewById<TextView>(
            R.id.isPaid).visibility = if (entry.is_price == 1) View.VISIBLE else View.GONE
        v.findViewById<TextView>(R.id.collect).text = "收藏 ${entry.collect_nums}"
        v.findViewById<TextView>(R.id.zan).text = "点赞 ${entry.zan_nums}"
        // The listener is replaced on every bind, so a recycled view opens the entry now at this
        // position.
        v.setOnClickListener {
          val intent = Intent(v.context, ArticleDetailActivity::class.java)
          intent.putExtra("articleId", entry.id)
          v.context.startActivity(intent)
        }
      }
      2 -> {
        v.findViewById<TextView>(R.id.videoTitle).text = entry.title
        Glide.with(v.context).load(entry.img_cover[0]).apply(
            RequestOptions.bitmapTransform(GlideRoundTransform(8))).into(
            v.findViewById<ImageView>(R.id.videoCover))
        v.findViewById<TextView>(R.id.videoSubTitle).text = "主讲医生：${entry.author_name}"
        v.findViewById<TextView>(
            R.id.isVideoPaid).visibility = if (entry.is_price == 1) View.VISIBLE else View.GONE
        // Both branches set the price visibility, so a free video bound into a view that held a
        // priced one hides the old price.
        if (entry.is_price == 1) {
          v.findViewById<TextView>(R.id.videoPrice).text = "¥ ${entry.article_price}"
          v.findViewById<TextView>(R.id.videoPrice).visibility = View.VISIBLE
        } else {
          v.findViewById<TextView>(R.id.videoPrice).visibility = View.GONE
        }
        // Uses the same "articleId" extra key as the article branch, but targets
        // VideoDetailActivity.
        v.setOnClickListener {
          val intent = Intent(v.context, VideoDetailActivity::class.java)
          intent.putExtra("articleId", entry.id)
          v.context.startActivity(intent)
        }
      }
      else -> {
      }
    }

  }

}
