/*
 * Builds a community screen as one paged list made of stacked sections: a recommended-circle row,
 * a "my circles" header with its entries and an empty note, a posts header, a divider and a feed
 * of posts. Three mutable lists hold the data these sections bind from. Network callbacks refill
 * the lists and then notify the list by section index, so the order of the addItem calls is what
 * the indices refer to. Posts load ten per page: a refresh resets the page to 1 and load-more
 * raises it. Main-thread EventBus messages about joining, likes and messages trigger the reloads.
 */
package com.bratalor.app.ui.shequ

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.MessageManager
import com.bratalor.app.common.Msg
import com.bratalor.app.entry.MyCicleEntry
import com.bratalor.app.entry.PostsEntry
import com.bratalor.app.entry.RecommendCircleEntry
import com.bratalor.app.entry.request.CircleBody
import com.bratalor.app.http.Api
import com.bratalor.app.ui.signin.SimpleMessageListActivity
import com.vise.log.ViseLog
import com.jallarix.common.base.BaseFragment
import com.jallarix.common.util.GlideRoundTransform
import com.jallarix.common.widget.PageRecyclerView
import com.jallarix.common.widget.SwipePageRecyclerView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommunityFragment : BaseFragment() {

    /**
     * Recommended circles shown inside section 0; changeRecommendCircle replaces the whole list,
     * and the rownum of its third entry is the start point for the next batch.
     */
    val listRecommendCircle = mutableListOf<RecommendCircleEntry>()
    val listMyCircle = mutableListOf<MyCicleEntry>()
    val listPosts = mutableListOf<PostsEntry>()

    /**
     * Page of posts last asked for; 1 means a refresh that replaces listPosts, and higher values
     * append.
     */
    private var page = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both fetches start before the list is configured; their results reach the list only in
        // their callbacks, which look up the list view at that time.
        val rootView = inflater.inflate(R.layout.fragment_community, container, false)
        changeRecommendCircle()
        updateMyCircle()
        rootView.findViewById<ImageView>(R.id.unReadMsg)
            .visibility = if (!MessageManager.hasUnReadMsg()) View.INVISIBLE else View.VISIBLE
        rootView.findViewById<RelativeLayout>(R.id.toolbarSubtitle).setOnClickListener {
            startActivity(Intent(rootView.context, SimpleMessageListActivity::class.java))
        }
        rootView.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).apply {
            // Sections are numbered by the order of these addItem calls (0 recommend, 1 my-circles
            // header, 2 my circles, 3 empty note, 4 posts header, 5 divider, 6 posts), and
            // updateMyCircle, changeRecommendCircle and handleMsgOnMain notify by those numbers. A
            // one-element listOf(1) makes a section bind exactly once.
            addItem(
                3,
                R.layout.item_recommend_circle,
                listOf(1)
            ) { itemView: View, _: Int ->
                itemView.findViewById<TextView>(R.id.changeCircle).setOnClickListener { changeRecommendCircle() }
                // The nested list is cleared before its section is added again, so each rebind of
                // section 0 leaves a single inner section rather than stacking another copy.
                itemView.findViewById<PageRecyclerView>(R.id.pageCircleRecommend).clearItem()
                itemView.findViewById<PageRecyclerView>(R.id.pageCircleRecommend).addItem(
                    1,
                    R.layout.item_circle_simple,
                    listRecommendCircle
                ) { subView: View, i: Int ->
                    val item = listRecommendCircle[i]
                    subView.findViewById<TextView>(R.id.circleName).text = item.name
                    Glide.with(this@CommunityFragment).load(item.image).apply(
                        RequestOptions.bitmapTransform(
                            GlideRoundTransform(
                                2
                            )
                        )
                    ).into(subView.findViewById(R.id.circleHeadCover))
                    // join 0 means not joined. The join button calls the API and, on its callback,
                    // posts [circle id, 1]; handleMsgOnMain uses that to mark the entry joined and
                    // reload the screen. A joined circle's button gets an empty listener, so a
                    // click on it does nothing.
                    if (item.join == 0) {
                        subView.findViewById<CheckedTextView>(R.id.isJoinIn).isChecked = false
                        subView.findViewById<CheckedTextView>(R.id.isJoinIn).text = "加入"
                        subView.findViewById<CheckedTextView>(R.id.isJoinIn).setOnClickListener {
                            Api.joinCircle(
                                CircleBody(
                                    item.id,
                                    LoginManager.patientId()
                                )
                            ) {
                                EventBus.getDefault().post(Msg(Msg.MSG_JOIN_QUIT_CIRCLE, listOf(item.id, 1)))
                            }
                        }
                    } else {
                        subView.findViewById<CheckedTextView>(R.id.isJoinIn).isChecked = true
                        subView.findViewById<CheckedTextView>(R.id.isJoinIn).text = "已加入"
                        subView.findViewById<CheckedTextView>(R.id.isJoinIn)
                            .setOnClickListener {}
                    }
                    subView.setOnClickListener {
                        startActivity(
                            Intent(
                                rootView.context,
                                CircleDetailActivity::class.java
                            ).apply {
                                putExtra("circleId", item.id)
                                // Any non-zero join value counts as joined for the detail screen.
                                putExtra("isJoined", item.join != 0)
                            }
                        )
                    }
                }
                itemView.findViewById<PageRecyclerView>(R.id.pageCircleRecommend).initPage(1)
            }
            addItem(
                3,
                R.layout.item_zhuanlan,
                listOf(1)
            ) { itemView: View, _: Int ->
                itemView.findViewById<TextView>(R.id.titleDoc).text = "我的圈子"
                itemView.findViewById<ImageView>(R.id.moreDoc).apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        startActivity(
                            Intent(
                                rootView.context,
                                CircleListActivity::class.java
                            )
                        )
                    }
                }
            }
            // One row per entry of listMyCircle. updateMyCircle removes and inserts this range
            // when the list changes.
            addItem(
                1,
                R.layout.item_my_circle,
                listMyCircle
            ) { itemView: View, position: Int ->
                itemView.findViewById<TextView>(R.id.myCircleName).text =
                    listMyCircle[position].category_name
                Glide.with(this@CommunityFragment).load(listMyCircle[position].image).apply(
                    RequestOptions.bitmapTransform(
                        GlideRoundTransform(
                            4
                        )
                    )
                ).into(itemView.findViewById(R.id.myCircleCover))
                itemView.setOnClickListener {
                    startActivity(Intent(rootView.context, CircleDetailActivity::class.java).apply {
                        // These rows use category_id as the circle id and always pass isJoined
                        // true, since the list holds the user's own circles.
                        putExtra("circleId", listMyCircle[position].category_id)
                        putExtra("isJoined", true)
                    })
                }
            }
            // The visibility is worked out only at bind time, so updateMyCircle has to notify
            // section 3 again after refilling listMyCircle, or the note would keep its old state.
            addItem(
                3,
                R.layout.item_no_circle,
                listOf(1)
            ) { itemView: View, _: Int ->
                itemView.findViewById<TextView>(R.id.noCircle).visibility =
                    if (listMyCircle.isEmpty()) View.VISIBLE else View.GONE
            }
            addItem(
                3,
                R.layout.item_zhuanlan,
                listOf(1)
            ) { itemView: View, _: Int ->
                itemView.findViewById<TextView>(R.id.titleDoc).text = "圈子内容"
                itemView.findViewById<ImageView>(R.id.moreDoc).apply {
                    visibility = View.INVISIBLE
                }
            }
            // A plain divider section with no binder.
            addItem(
                3,
                R.layout.item_divider,
                listOf(1)
            )
            // Feed of posts bound from listPosts; updatePosts replaces or extends the list and
            // notifies the whole data set.
            addItem(
                3,
                R.layout.item_circle,
                listPosts
            ) { itemView: View, position: Int ->
                val item = listPosts[position]
                Glide.with(this@CommunityFragment).load(item.patient_img).placeholder(R.mipmap.ic_gr_mrentx).apply(
                    RequestOptions.bitmapTransform(
                        CircleCrop()
                    )
                ).into(itemView.findViewById(R.id.circleHeadCover))
                itemView.findViewById<TextView>(R.id.circleHeadTitle).text = item.patient_name
                itemView.findViewById<TextView>(R.id.circleTitle).text = item.title
                itemView.findViewById<TextView>(R.id.time).text = item.created_at
                itemView.findViewById<CheckedTextView>(R.id.dianZanNum).apply {
                    text = "点赞 ${item.zan_nums}"
                }
                itemView.findViewById<TextView>(R.id.commentNum).text =
                    "评论 ${item.comment_nums}"
                itemView.findViewById<TextView>(R.id.circleContent).apply {
                    text = item.content
                    // A post with empty content hides the text view, so the images follow the
                    // title with no blank gap.
                    visibility = if (item.content.isEmpty()) View.GONE else View.VISIBLE
                }
                itemView.setOnClickListener {
                    startActivity(
                        Intent(
                            rootView.context,
                            CircleArticleDetailActivity::class.java
                        ).apply {
                            putExtra("articleId", listPosts[position].id)
                        }
                    )
                }
                val images = mutableListOf<String>()
                // Splits img_urls on ';' and drops empty pieces. For example, "a;b;" gives [a, b]
                // and "" gives an empty list.
                item.img_urls.split(";").apply {
                    forEach {
                        if (it.isNotEmpty()) {
                            images.add(it)
                        }
                    }
                }
                // The number of images picks the layout. 0 hides both image views. 1 or 2 show
                // only the first image, large. 3 or more show the first three in the row of small
                // views and ignore the rest. So "a;b" shows only a, large.
                when (images.size) {
                    0 -> {
                        itemView.findViewById<LinearLayout>(R.id.layoutImages).visibility =
                            View.GONE
                        itemView.findViewById<ImageView>(R.id.circleBigImage).visibility =
                            View.GONE
                    }
                    1,
                    2 -> {
                        itemView.findViewById<LinearLayout>(R.id.layoutImages).visibility =
                            View.GONE
                        itemView.findViewById<ImageView>(R.id.circleBigImage).apply {
                            visibility = View.VISIBLE
                            Glide.with(this@CommunityFragment).load(images[0]).apply(
                                RequestOptions.bitmapTransform(
                                    GlideRoundTransform(
                                        8
                                    )
                                )
                            ).into(this)
                        }
                    }
                    else -> {
                        itemView.findViewById<LinearLayout>(R.id.layoutImages).visibility =
                            View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.circleBigImage).apply {
                            visibility = View.GONE
                        }
                        Glide.with(this@CommunityFragment).load(images[0]).apply(
                            RequestOptions.bitmapTransform(
                                GlideRoundTransform(
                                    4
                                )
                            )
                        ).into(itemView.findViewById(R.id.image0))
                        Glide.with(this@CommunityFragment).load(images[1]).apply(
                            RequestOptions.bitmapTransform(
                                GlideRoundTransform(
                                    4
                                )
                            )
                        ).into(itemView.findViewById(R.id.image1))
                        Glide.with(this@CommunityFragment).load(images[2]).apply(
                            RequestOptions.bitmapTransform(
                                GlideRoundTransform(
                                    4
                                )
                            )
                        ).into(itemView.findViewById(R.id.image2))
                    }
                }
            }
            // The refresh callback sets page to 1 before fetching; the load-more callback raises
            // page before fetching, so updatePosts always reads the page it should ask for.
            initPage(3, {
                page = 1
                updatePosts()
            }, {
                page++
                updatePosts()
            })
        }
        return rootView
    }

    /**
     * Asks for ten posts of the current page and, on success, either replaces the feed (page 1) or
     * appends to it. On error it steps page back so the same page is asked for again.
     */
    private fun updatePosts() {
        // The page asked for: a refresh may set page back to 1 before this answer comes, and then
        // a later page that answers is not appended.
        val requested = page
        // Load-more is enabled only when the server total is more than one page of ten.
        Api.getPostsList(LoginManager.patientId(), null, page, 10, success = {
            it?.apply {
                getContentView().findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                    .setLoadMoreEnable(total > 10)
                // Branches on the page captured at call time. For example, if page 2 is in flight
                // and a refresh sets page to 1, the page-2 answer has requested 2 but page 1 and
                // is skipped, so it does not land after the fresh first page.
                if (requested == 1) {
                    getContentView().findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                        .complete()
                    listPosts.clear()
                    listPosts.addAll(list)
                    getContentView().findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                        .notifyDataSetChanged()
                } else if (requested == page) {
                    listPosts.addAll(list)
                    // Once the list holds the whole total, loading stops for good. For example,
                    // with total 25, after page 3 the size is 10+10+5 = 25, so onNoMore is called.
                    if (listPosts.size >= total) {
                        getContentView().findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                            .onNoMore("")
                    } else {
                        getContentView().findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                            .stopLoadingMore()
                        getContentView().findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                            .notifyDataSetChanged()
                    }
                }
            }
        }, error = {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            getContentView().findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
        })
    }

    private fun updateMyCircle() {
        // The removal range is computed before the clear, because it must use the old count. The
        // insert then uses the new count, and section 3 is re-notified so the empty note follows
        // the new list. A null result changes nothing.
        Api.getMyCircleList(LoginManager.patientId(), null, 3, { entry ->
            entry?.apply {
                getContentView().findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                    .notifyItemRangeRemoved(2, 0, listMyCircle.size, false)
                listMyCircle.clear()
                listMyCircle.addAll(list)
                getContentView().findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                    .notifyItemRangeInserted(2, 0, listMyCircle.size)
                getContentView().findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                    .notifyItemChanged(3, 0, null)
            }
        })
    }

    fun changeRecommendCircle() {
        // With fewer than three loaded entries, as on the first call, startId is null. Otherwise
        // the third entry's rownum is sent, so each "change" asks for the batch after the one
        // shown.
        val startId =
            if (listRecommendCircle.size < 3) null else listRecommendCircle[2].rownum
        Api.getRecommendCircleList(startId, LoginManager.patientId(), 3) { list ->
            ViseLog.d(list)
            // A null answer leaves the current recommendations on screen.
            if (null != list) {
                listRecommendCircle.clear()
                listRecommendCircle.addAll(list)
                getContentView().findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                    .notifyItemChanged(0, 0, null)
            }
        }
    }

    /**
     * Runs on the main thread, so it can change the lists and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        when (msg.what) {
            Msg.MSG_JOIN_QUIT_CIRCLE -> {
                if (msg.obj is List<*>) {
                    // The payload is [circle id, join value]. Each element is cast to Int, and any
                    // recommended entry with that id takes the new join value. Section 0 is
                    // redrawn, then my circles and the first page of posts are reloaded.
                    msg.obj.map { it as Int }.apply {
                        listRecommendCircle.forEach { entry ->
                            if (entry.id == this[0]) entry.join = this[1]
                        }
                    }
                    getContentView().findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
                        .notifyItemChanged(0, 0, null)
                    updateMyCircle()
                    page = 1
                    updatePosts()
                }
            }
            // A like reloads posts from page 1 so the counts shown come from the server.
            Msg.MSG_ZAN_POSTS -> {
                page = 1
                updatePosts()
            }
            // The unread marker is recomputed the same way as in onCreateView whenever the message
            // list changes.
            Msg.MSG_MESSAGE_LIST_CHANGE -> {
                getContentView().findViewById<ImageView>(R.id.unReadMsg).visibility =
                    if (!MessageManager.hasUnReadMsg()) View.INVISIBLE else View.VISIBLE
            }
        }
    }
}
