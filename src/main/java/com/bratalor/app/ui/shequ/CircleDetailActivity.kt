/*
 * Shows one community circle's header and a paged list of its posts, and lets the user join or
 * quit the circle or start a new post. onCreate reads the circle id and joined flag from the
 * intent, calls updateHead to fetch and draw the header, then binds the SwipePageRecyclerView,
 * whose refresh and load-more callbacks set page and call updatePosts. updatePosts fills
 * listPosts, which the row binder reads by index. Joining or quitting flips isJoined, posts an
 * EventBus Msg and redraws the header, and a received MSG_ZAN_POSTS message reloads from page one.
 */
package com.bratalor.app.ui.shequ

import android.content.Intent
import android.os.Bundle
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
import com.bratalor.app.entry.CircleDetailEntry
import com.bratalor.app.entry.PostsEntry
import com.bratalor.app.entry.request.CircleBody
import com.bratalor.app.http.Api
import com.vise.log.ViseLog
import com.jallarix.common.util.GlideRoundTransform
import com.jallarix.common.widget.SwipePageRecyclerView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleDetailActivity : PatientBaseActivity() {

    /**
     * Defaults to 0 when the intent has no extra; it is passed to every Api call and to
     * IssueActivity.
     */
    private var circleId: Int = 0
    /**
     * Controls whether the issue button is visible and whether the header button joins or quits;
     * it is flipped after a join or quit request answers.
     */
    var isJoined: Boolean = false

    /**
     * The last fetched detail; its id goes into the join/quit message.
     */
    var circleDetail: CircleDetailEntry? = null
    /**
     * The adapter's data: rows index into it, so it is changed only in updatePosts, before
     * notifyDataSetChanged.
     */
    private val listPosts = mutableListOf<PostsEntry>()
    /**
     * The 1-based page last requested: a refresh sets it to 1, load-more raises it, and a failed
     * request lowers it again.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circle_detail)
        findViewById<TextView>(R.id.toolbarTitle).text = "圈子详情"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
        circleId = intent.getIntExtra("circleId", 0)
        isJoined = intent.getBooleanExtra("isJoined", false)


        // Runs before the list is set up, so the issue button's visibility matches isJoined from
        // the start.
        updateHead()

        // Each row is bound from listPosts[index] with the item_circle layout.
        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).let { pageRecyclerView ->
            pageRecyclerView.addItem(1, R.layout.item_circle, listPosts) { view, index ->
                val item = listPosts[index]
                // Shows the placeholder avatar until the poster's image loads, then crops it to a
                // circle.
                Glide.with(this@CircleDetailActivity).load(item.patient_img).placeholder(R.mipmap.ic_gr_mrentx)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(view.findViewById(R.id.circleHeadCover))
                view.findViewById<TextView>(R.id.circleHeadTitle).text = item.patient_name
                view.findViewById<TextView>(R.id.circleTitle).text = item.title
                view.findViewById<TextView>(R.id.time).text = item.created_at
                view.findViewById<CheckedTextView>(R.id.dianZanNum).text = "点赞 ${item.zan_nums}"
                view.findViewById<TextView>(R.id.commentNum).text = "评论 ${item.comment_nums}"

                // A post with empty content hides the text view entirely, so no blank gap is left.
                view.findViewById<TextView>(R.id.circleContent).text = item.content
                view.findViewById<TextView>(R.id.circleContent).visibility =
                    if (item.content.isEmpty()) View.GONE else View.VISIBLE
                view.setOnClickListener {
                    val intent = Intent(this@CircleDetailActivity, CircleArticleDetailActivity::class.java)
                    // Opens the article screen for the post at this index.
                    intent.putExtra("articleId", listPosts[index].id)
                    startActivity(intent)
                }

                // image urls are stored as one ";"-separated string
                val list = mutableListOf<String>()
                // Empty pieces are dropped, so "a.jpg;;b.jpg;" yields two URLs and an empty
                // img_urls yields none.
                for (s in item.img_urls.split(";")) {
                    if (s.isNotEmpty())
                        list.add(s)
                }
                ViseLog.d(list)
                // Zero images hides both image areas; one or two show only the first image, large
                // with radius 8; three or more show the first three in the row with radius 4, and
                // further images are not shown.
                when (list.size) {
                    0 -> {
                        view.findViewById<LinearLayout>(R.id.layoutImages).visibility = View.GONE
                        view.findViewById<ImageView>(R.id.circleBigImage).visibility = View.GONE
                    }
                    1, 2 -> {
                        view.findViewById<LinearLayout>(R.id.layoutImages).visibility = View.GONE
                        view.findViewById<ImageView>(R.id.circleBigImage).let {
                            it.visibility = View.VISIBLE
                            Glide.with(this@CircleDetailActivity).load(list[0])
                                .apply(RequestOptions.bitmapTransform(GlideRoundTransform(8)))
                                .into(it)
                        }
                    }
                    else -> {
                        view.findViewById<LinearLayout>(R.id.layoutImages).let {
                            it.visibility = View.VISIBLE
                        }
                        view.findViewById<ImageView>(R.id.circleBigImage).visibility = View.GONE
                        Glide.with(this@CircleDetailActivity).load(list[0])
                            .apply(RequestOptions.bitmapTransform(GlideRoundTransform(4)))
                            .into(view.findViewById(R.id.image0))
                        Glide.with(this@CircleDetailActivity).load(list[1])
                            .apply(RequestOptions.bitmapTransform(GlideRoundTransform(4)))
                            .into(view.findViewById(R.id.image1))
                        Glide.with(this@CircleDetailActivity).load(list[2])
                            .apply(RequestOptions.bitmapTransform(GlideRoundTransform(4)))
                            .into(view.findViewById(R.id.image2))
                    }
                }
            }
            pageRecyclerView.setEmptyView(EmptyViewFactory.getNoPostsView(this@CircleDetailActivity))
            // The first callback is the pull-to-refresh, the second the load-more.
            pageRecyclerView.initPage(1,
                { page = 1;updatePosts() },
                {
                    // The page is raised before the request; the error branch in updatePosts
                    // lowers it if the request fails.
                    page++;
                    updatePosts()
                })
        }




        // The new post is tied to this circle through the circleId extra.
        findViewById<TextView>(R.id.issue).setOnClickListener {
            val intent = Intent(this@CircleDetailActivity, IssueActivity::class.java)
            intent.putExtra("circleId", circleId)
            startActivity(intent)
        }
    }


    private fun updatePosts() {
        // The page asked for: a refresh may set page back to 1 before this answer comes, and then
        // a later page that answers is not appended.
        val requested = page
        // Asks for 10 posts per page; success and error are handled in the lambdas below.
        Api.getPostsList(LoginManager.patientId(), circleId, page, 10, success = {
            if (it != null) {
                // Load-more is offered only when more than one page exists: total 10 disables it,
                // total 11 enables it.
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setLoadMoreEnable(it.total > 10)
                if (requested == 1) {
                    // A first-page answer ends the refresh and replaces the whole list.
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
                    this@CircleDetailActivity.listPosts.clear()
                    this@CircleDetailActivity.listPosts.addAll(it.list)
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                } else if (requested == page) {
                    this@CircleDetailActivity.listPosts.addAll(it.list)
                    // With total 23, pages 1 and 2 give 20 posts, so loading stops and waits for
                    // more; page 3 adds 3, giving 23, and the list reports no more.
                    if (listPosts.size >= it.total) {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).onNoMore("")
                    } else {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).stopLoadingMore()
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                    }
                }
            }


        }, error = {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
        })
    }

    fun updateHead() {
        // INVISIBLE keeps the button's space in the layout, so the header does not shift when it
        // appears.
        findViewById<TextView>(R.id.issue).visibility =
            if (isJoined) View.VISIBLE else View.INVISIBLE
        // A null detail leaves the header as it was.
        Api.getCircleDetail(circleId) { detail ->
            if (detail != null) {
                circleDetail = detail
                findViewById<TextView>(R.id.circleHeadContent)?.text = detail.description
                Glide.with(this@CircleDetailActivity)
                    .load(detail.image)
                    .placeholder(R.mipmap.ic_gr_mrentx)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(findViewById(R.id.circleHeadCover))

                // The label and click handler are set again on each updateHead call, replacing the
                // previous listener.
                if (isJoined) {
                    findViewById<TextView>(R.id.circleHeadJoin)?.text = "已加入"
                    findViewById<TextView>(R.id.circleHeadJoin)?.setOnClickListener {
                        // Only the value 1 from the dialog sends the quit request.
                        QuitCircleDialog().setListener {
                            if (it == 1) {
                                Api.quitCircle(CircleBody(detail.id, LoginManager.patientId())) {
                                    // The message carries the circle id and 0 for quit; the join
                                    // branch sends 1.
                                    EventBus.getDefault().post(Msg(Msg.MSG_JOIN_QUIT_CIRCLE, listOf(circleDetail?.id, 0)))
                                    isJoined = false
                                    // Refetches the detail so the member count and button match
                                    // the new state.
                                    updateHead()
                                }
                            }

                        }.show(supportFragmentManager, "QuitCircleDialog")
                    }
                } else {
                    findViewById<TextView>(R.id.circleHeadJoin)?.text = "加入"
                    findViewById<TextView>(R.id.circleHeadJoin)?.setOnClickListener {
                        // Joining needs no confirmation; the request is sent on the first click.
                        Api.joinCircle(CircleBody(detail.id, LoginManager.patientId())) {
                            EventBus.getDefault().post(Msg(Msg.MSG_JOIN_QUIT_CIRCLE, listOf(circleDetail?.id, 1)))
                            isJoined = true
                            updateHead()
                        }
                    }
                }

                // Shows the member count from the fetched detail, for example "12名成员".
                findViewById<TextView>(R.id.circleHeadNum)?.text = "${detail.join_nums}名成员"
                findViewById<TextView>(R.id.circleHeadTitle)?.text = detail.name


            }
        }
    }

    /**
     * Delivered on the main thread, so the list can be updated directly; any MSG_ZAN_POSTS reloads
     * from page one, and other messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        when (msg.what) {
            Msg.MSG_ZAN_POSTS -> {
                page = 1
                updatePosts()
            }
        }

    }

}
