/*
 * Shows search results for the query passed in the launching intent as "content", in one of three
 * lists chosen by the "type" extra: 1 doctors, 2 articles, 3 community posts. onCreate sets the
 * toolbar title and wires the shared SwipePageRecyclerView: types 1 and 3 bind rows inline through
 * addItem, and type 2 hands its rows to ArticleVideoAdapter. Refresh and load-more callbacks set
 * the shared page counter, then call the matching update method. That method asks Api for 10 items
 * of that page and either replaces its list (page 1) or appends to it. EventBus messages handled
 * on the main thread reset page to 1 and reload posts or articles.
 */
package com.bratalor.app.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.bratalor.app.common.EmptyViewFactory
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.ArticleEntry
import com.bratalor.app.entry.DoctorEntry
import com.bratalor.app.entry.PostsEntry
import com.bratalor.app.http.Api
import com.bratalor.app.ui.neirong.ArticleVideoAdapter
import com.bratalor.app.ui.shequ.CircleArticleDetailActivity
import com.bratalor.app.ui.shouye.DoctorTeamActivity
import com.pdog.dimension.dp
import com.jallarix.common.util.GlideRoundTransform
import com.jallarix.common.widget.MyItemAnimator
import com.jallarix.common.widget.SwipePageRecyclerView
import com.jallarix.common.widget.SwipeRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchListActivity:PatientBaseActivity(){
    /**
     * Stays 0 when the intent has no "type" extra; then no branch of the when in onCreate matches,
     * the list gets only its empty view, and onCreate sends no request.
     */
    private var type = 0
    private var content : String = ""
    /**
     * One counter serves whichever list is shown. Refresh sets it to 1, load-more raises it before
     * the request, and a failed request lowers it again, so it holds the page last asked for.
     */
    private var page = 1
    /**
     * Public so the row binder lambdas can index into it; listPosts below works the same way for
     * posts.
     */
    val listDoctor = mutableListOf<DoctorEntry>()
    val listPosts = mutableListOf<PostsEntry>()
    private val listArticle = mutableListOf<ArticleEntry>()
    /**
     * Set only in the type 2 branch. updateArticleList and the article message case run only when
     * type is 2, so they don't read it before it is set.
     */
    private lateinit var myAdapter: ArticleVideoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)

        findViewById<TextView>(R.id.toolbarSubtitle).apply {
            text = ""
        }
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }

        // Both extras are read before the when that branches on type and before any request that
        // sends content.
        type = intent.getIntExtra("type", 0)
        content = intent.getStringExtra("content")

        // The empty view is set for every type, before the branch-specific setup below.
        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).apply {
            setEmptyView(EmptyViewFactory.getNoResultView(this@SearchListActivity))
        }

        when(type) {
            1 -> {
                findViewById<TextView>(R.id.toolbarTitle).apply {
                    text = "医生"
                }

                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).apply {
                    // Row binder for doctors, view type 1, layout item_doctor, backed by
                    // listDoctor. Because i indexes listDoctor, the list must change only together
                    // with a notifyDataSetChanged on this view.
                    addItem(1, R.layout.item_doctor, listDoctor) { v, i ->
                        val doctorEntry = listDoctor[i]

                        v.findViewById<TextView>(R.id.docName).apply {
                            text = doctorEntry.real_name
                        }

                        v.findViewById<TextView>(R.id.docSubName).apply {
                            text = doctorEntry.position_name
                        }

                        v.findViewById<TextView>(R.id.briefIntroduction).apply {
                            text = "擅长：" + doctorEntry.good_at
                        }

                        v.findViewById<TextView>(R.id.docOffice).apply {
                            // Hospital and department are joined with a single space.
                            text = doctorEntry.hospital_name + " " + doctorEntry.branch_name
                        }

                        Glide.with(this@SearchListActivity).load(doctorEntry.img)
                                .placeholder(R.mipmap.ic_gr_mrentx)
                                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                .into(v.findViewById<ImageView>(R.id.docIcon))

                        v.findViewById<TextView>(R.id.pricePhone).apply {
                            text = "¥" + doctorEntry.phone_price
                        }

                        // The price string is parsed to a Float. For example, "abc" or "-1" shows
                        // "未开通" and "0" shows "免费". "12" becomes 12.0f and shows "¥12.0", because
                        // Float.toString keeps the decimal.
                        val onePrice = doctorEntry.one_price.toFloatOrNull()
                        v.findViewById<TextView>(R.id.pricePicture).apply {
                            text = when {
                                (onePrice == null)||(onePrice < 0) -> "未开通"
                                onePrice == 0f -> "免费"
                                else -> "¥" + onePrice.toString()
                            }
                        }

                        // Same mapping as onePrice, applied to more_price and shown in priceText.
                        val morePrice = doctorEntry.more_price.toFloatOrNull()
                        v.findViewById<TextView>(R.id.priceText).apply {
                            text = when {
                                (morePrice == null)||(morePrice < 0) -> "未开通"
                                morePrice == 0f -> "免费"
                                else -> "¥" + morePrice.toString()
                            }
                        }

                        v.findViewById<TextView>(R.id.inquiry).setOnClickListener {
                            // Intentionally no action
                        }

                        // doctorEntry is the one captured when the row was bound; a tap opens
                        // DoctorTeamActivity with its id as "doctorId".
                        v.setOnClickListener {
                            Intent(this@SearchListActivity, DoctorTeamActivity::class.java).apply {
                                putExtra("doctorId", doctorEntry.id)
                                startActivity(this)
                            }
                        }
                    }

                    // The first lambda handles refresh and the second handles load-more. Each sets
                    // page before calling updateDoctorList, which reads page when it builds the
                    // request.
                    initPage(1, {
                        page = 1
                        updateDoctorList()
                    }, {
                        page++
                        updateDoctorList()
                    })
                }
            }
            2 -> {
                findViewById<TextView>(R.id.toolbarTitle).apply {
                    text = "内容"
                }

                // The adapter is built over listArticle. That same list object is later cleared
                // and refilled in place, so the adapter shows new data after notifyDataSetChanged.
                myAdapter = ArticleVideoAdapter(this, listArticle)

                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).apply {
                    recyclerView.itemAnimator = MyItemAnimator()
                    recyclerView.layoutManager = LinearLayoutManager(this@SearchListActivity)
                    setAdapter(myAdapter)
                    // Uses the same refresh and load-more scheme as the other types, but through a
                    // listener object, because this type supplies its own adapter instead of using
                    // addItem.
                    setOnLoadListener(object : SwipeRecyclerView.OnLoadListener {
                        override fun onRefresh() {
                            page = 1
                            updateArticleList()
                        }

                        override fun onLoadMore() {
                            page++
                            updateArticleList()
                        }

                    })
                    setRefreshing(true)
                }

            }
            3 -> {
                findViewById<TextView>(R.id.toolbarTitle).apply {
                    text = "社区"
                }

                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).apply {

                    // Only the post list gets 6 dp of horizontal padding.
                    setPadding(6.dp, 0, 6.dp, 0)
                    // Row binder for posts, view type 1, layout item_circle, backed by listPosts
                    // and indexed by i the same way as the doctor rows.
                    addItem(1, R.layout.item_circle, listPosts) { v, i ->
                        val postsEntry = listPosts[i]

                        Glide.with(this@SearchListActivity).load(postsEntry.patient_img)
                                .placeholder(R.mipmap.ic_gr_mrentx)
                                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                .into(v.findViewById<ImageView>(R.id.circleHeadCover))

                        v.findViewById<TextView>(R.id.circleHeadTitle).apply {
                            text = postsEntry.patient_name
                        }

                        v.findViewById<TextView>(R.id.circleTitle).apply {
                            text = postsEntry.title
                        }

                        v.findViewById<TextView>(R.id.time).apply {
                            text = postsEntry.created_at
                        }

                        v.findViewById<CheckedTextView>(R.id.dianZanNum).apply {
                            text = "点赞 "+postsEntry.zan_nums
                        }

                        v.findViewById<TextView>(R.id.commentNum).apply {
                            text = "评论 "+postsEntry.comment_nums
                        }

                        v.findViewById<TextView>(R.id.circleContent).apply {
                            text = postsEntry.content
                        }

                        // The text view is hidden when the post has no text, so rows without
                        // content take no space.
                        v.findViewById<TextView>(R.id.circleContent).apply {
                            visibility = if(postsEntry.content.isEmpty()) View.GONE else View.VISIBLE
                        }

                        // Reads listPosts[i] when tapped, not the postsEntry captured at bind
                        // time. The id therefore comes from whatever sits at position i at that
                        // moment.
                        v.setOnClickListener {
                            startActivity(Intent(context, CircleArticleDetailActivity::class.java).apply {
                                putExtra("articleId", listPosts[i].id)
                            })
                        }

                        // img_urls is a ";" separated list, and empty pieces are dropped; for
                        // example, "a;b;" gives [a, b].
                        val listUrl = mutableListOf<String>()
                        for(s in postsEntry.img_urls.split(";")) {
                            if (s.isEmpty()) continue
                            listUrl.add(s)
                        }

                        // The count chooses the layout. With 0, both image areas are hidden. With
                        // 1 or 2, only the first URL is shown, large, with rounding 8. With 3 or
                        // more, the first three go into the image row with rounding 4; for
                        // example, 4 URLs show a, b and c but not the fourth.
                        when(listUrl.size) {
                            0 -> {
                                v.findViewById<LinearLayout>(R.id.layoutImages).visibility = View.GONE
                                v.findViewById<ImageView>(R.id.circleBigImage).visibility = View.GONE
                            }
                            1, 2 -> {
                                v.findViewById<LinearLayout>(R.id.layoutImages).visibility = View.GONE
                                v.findViewById<ImageView>(R.id.circleBigImage).visibility = View.VISIBLE
                                Glide.with(this@SearchListActivity).load(listUrl[0])
                                        .apply(RequestOptions.bitmapTransform(GlideRoundTransform(8)))
                                        .into(v.findViewById<ImageView>(R.id.circleBigImage))
                            }
                            else -> {
                                v.findViewById<LinearLayout>(R.id.layoutImages).visibility = View.VISIBLE
                                v.findViewById<ImageView>(R.id.circleBigImage).visibility = View.GONE
                                Glide.with(this@SearchListActivity).load(listUrl[0])
                                        .apply(RequestOptions.bitmapTransform(GlideRoundTransform(4)))
                                        .into(v.findViewById<ImageView>(R.id.image0))

                                Glide.with(this@SearchListActivity).load(listUrl[1])
                                        .apply(RequestOptions.bitmapTransform(GlideRoundTransform(4)))
                                        .into(v.findViewById<ImageView>(R.id.image1))

                                Glide.with(this@SearchListActivity).load(listUrl[2])
                                        .apply(RequestOptions.bitmapTransform(GlideRoundTransform(4)))
                                        .into(v.findViewById<ImageView>(R.id.image2))
                            }
                        }
                    }

                    initPage(1, {
                        page = 1
                        updatePosts()
                    }, {
                        page++
                        updatePosts()
                    })
                }
            }
        }

    }

    private fun updateDoctorList() {
        // The page asked for: a refresh may set page back to 1 before this answer comes, and then
        // a later page that answers is not appended.
        val requested = page
        // The error callback is passed as a named argument ahead of the trailing success lambda,
        // whereas the other two update methods pass success first, then error. The four leading
        // nulls are positional filters, followed by the query, page and a page size of 10.
        Api.getDoctorList(null, null, null, null,content, page, 10, error = {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
        }) { doctorListObj ->
            doctorListObj?.let {
                // Load-more is enabled only when the total is more than one page of 10; a total of
                // exactly 10 fits on page 1 and disables it.
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setLoadMoreEnable(doctorListObj.total > 10)
                // A page-1 answer ends the refresh first, then replaces the whole list. A stale
                // page 2 arriving after a refresh fails both tests and is ignored.
                if (requested == 1) {
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
                    listDoctor.clear()
                    listDoctor.addAll(doctorListObj.list)
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                }else if (requested == page) {
                    listDoctor.addAll(doctorListObj.list)
                    // Worked example with total 25. Page 1 gives 10 items. Page 2 brings the list
                    // to 20, which is under 25, so loading stops and rows redraw. Page 3 brings it
                    // to 25, which is not under 25, so onNoMore is called.
                    if (listDoctor.size >= doctorListObj.total) {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).onNoMore("")
                    } else {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).stopLoadingMore()
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun updatePosts() {
        // The page asked for: a refresh may set page back to 1 before this answer comes, and then
        // a later page that answers is not appended.
        val requested = page
        // The patient id from LoginManager is sent along with the query, page and page size 10,
        // and the second argument is null.
        Api.getPostsList(LoginManager.patientId(), null, page, 10, content, { postsListObj ->
            postsListObj?.let {
                // Same one-page threshold as the doctor list, applied to the post total.
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setLoadMoreEnable(postsListObj.total >  10)
                if (requested == 1) {
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
                    listPosts.clear()
                    listPosts.addAll(postsListObj.list)
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                } else if (requested == page) {
                    listPosts.addAll(postsListObj.list)
                    // Same end test as the doctor list: once listPosts holds at least total items,
                    // onNoMore is called instead of stopLoadingMore.
                    if (listPosts.size >= postsListObj.total) {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).onNoMore("")
                    }else {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).stopLoadingMore()
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                    }
                }
            }
        }, {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
        })
    }

    private fun updateArticleList() {
        // The page asked for: a refresh may set page back to 1 before this answer comes, and then
        // a later page that answers is not appended.
        val requested = page
        // The article search sends only the query, page and page size 10.
        Api.getSearchArticleList(content, page, 10, { resultObj ->
            resultObj?.let {
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setLoadMoreEnable(resultObj.total >  10)
                if (requested == 1) {
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
                    listArticle.clear()
                    listArticle.addAll(resultObj.list)
                    // Redraws through myAdapter rather than the recycler wrapper, because the
                    // article rows come from that adapter.
                    myAdapter.notifyDataSetChanged()
                }else if (requested == page) {
                    listArticle.addAll(resultObj.list)
                    // Same end test as the other lists, counted against listArticle.
                    if (listArticle.size >= resultObj.total) {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).onNoMore("")
                    }else {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).stopLoadingMore()
                        myAdapter.notifyDataSetChanged()
                    }
                }
            }
        }, {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
        })
    }


    /**
     * EventBus delivers this on the main thread, so it can touch views and the lists directly,
     * like the request callbacks do.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg : Msg) {
        // Each handled case sets page to 1 before updating. The update method then captures
        // requested as 1 and replaces the list instead of appending to it.
        when(msg.what) {
            // Message 3 reloads posts from page 1, on the post list (type 3) only, and only when
            // its payload is a List.
            Msg.MSG_JOIN_QUIT_CIRCLE -> {
                if (type == 3 && msg.obj is List<*>) {
                    page = 1
                    updatePosts()
                }
            }
            // Message 12 reloads articles from page 1 whatever the payload, on the article list
            // (type 2) only, the one that has myAdapter.
            Msg.MSG_ZAN_COLLECT_ARTICLE -> if (type == 2) {
                page = 1
                updateArticleList()
            }
        }
    }

}
