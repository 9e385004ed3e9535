/*
 * Lists collected entries, picking each row's layout from the entry's type: 1 uses the article
 * layout, 2 the video layout, and any other type a blank View. Binding fills the title, cover, and
 * time for that layout and sets a click that opens the matching detail screen with the entry's
 * article_id.
 */
package com.bratalor.app.ui.wode

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bratalor.app.R
import com.bratalor.app.entry.ArticleCollectionEntry
import com.bratalor.app.ui.neirong.ArticleDetailActivity
import com.bratalor.app.ui.neirong.VideoDetailActivity
import com.jallarix.common.widget.VH

class MyAdapter(val activity: Activity,private val listArticle:List<ArticleCollectionEntry>):RecyclerView.Adapter<VH>(){
    /**
     * The entry's type becomes the view type passed to onCreateViewHolder, so an entry with type 2
     * is inflated from item_video_my.
     */
    override fun getItemViewType(position: Int): Int = listArticle[position].type
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): VH = when(type){
        1->{
        VH( LayoutInflater.from(activity).inflate(R.layout.item_article_my,parent,false))
        }
        2->{
            VH(LayoutInflater.from(activity).inflate(R.layout.item_video_my,parent,false))
        }
        else->{
            // No branch in onBindViewHolder matches these types, so nothing is looked up in this
            // empty view.
            VH(View(activity))
        }
    }

    override fun getItemCount(): Int = listArticle.size
    override fun onBindViewHolder(holder: VH, i: Int) {
        val v = holder.v
        val article = listArticle[i]
        when(article.type){
            1->{
                v.findViewById<TextView>(R.id.title).text = article.title
                v.findViewById<TextView>(R.id.content).text = article.substr_content
                // Needs img_cover to hold at least one element, and only the first cover is
                // loaded.
                Glide.with(activity).load(article.img_cover[0]).into(v.findViewById<ImageView>(R.id.icon))
                v.findViewById<TextView>(R.id.time).text = article.updated_at
                // The listener is set again on every bind, so a recycled view opens the entry it
                // currently shows.
                v.setOnClickListener {
                    val intent = Intent(activity, ArticleDetailActivity::class.java)
                    intent.putExtra("articleId",article.article_id)
                    activity.startActivity(intent)
                }
            }
            2->{
                v.findViewById<TextView>(R.id.videoTitle).text = article.title
                Glide.with(activity).load(article.img_cover[0]).into(v.findViewById<ImageView>(R.id.videoIcon))
                v.findViewById<TextView>(R.id.videoTime).text = article.updated_at
                v.setOnClickListener {
                    val intent = Intent(activity, VideoDetailActivity::class.java)
                    // Videos are passed under the same "articleId" key as articles.
                    intent.putExtra("articleId",article.article_id)
                    activity.startActivity(intent)
                }
            }
        }
    }

}
