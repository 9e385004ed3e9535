/*
 * Plays one article's video above a paged list of recommendations and comments, and handles
 * comment posting, replies, reports, likes and collects for that article. The int state,
 * currentPosition and the two Rx disposables are shared between the player buttons, autoPlay and
 * the lifecycle callbacks. onPause marks playback paused and stops the progress polling, and
 * onResume calls autoPlay again when state is nonzero. postsCommentBody is the one request body
 * for new comments; showDialog turns it into a reply and clearPostsBody turns it back. Loading the
 * detail again after a back-to-article message decides whether seeking is allowed before playback
 * resumes.
 */
package com.bratalor.app.ui.neirong

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import com.dhh.rxlifecycle2.RxLifecycle
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.ArticleCommentEntry
import com.bratalor.app.entry.ArticleDetailEntry
import com.bratalor.app.entry.ArticleEntry
import com.bratalor.app.entry.ChildArticleCommentEntry
import com.bratalor.app.entry.LikeCollectEntry
import com.bratalor.app.entry.ListEntry
import com.bratalor.app.entry.request.ArticleCommentBody
import com.bratalor.app.http.Api
import com.bratalor.app.ui.shequ.InformDialog
import com.bratalor.app.ui.shequ.InformSelectionActivity
import com.gyf.barlibrary.BarHide
import com.gyf.barlibrary.ImmersionBar
import com.vise.log.ViseLog
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.util.KeyBoardUtils
import com.jallarix.common.widget.SwipePageRecyclerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoDetailActivity : PatientBaseActivity() {

    /**
     * Read from the "articleId" extra in onCreate, defaulting to 0, and used for every request
     * about this article.
     */
    var articleId = 0
    /**
     * Starts at 0 and the page callback increments it before each request, so the first comment
     * request asks for page 1.
     */
    private var page = 0
    /**
     * Built in onCreate after articleId is known; showDialog and clearPostsBody change its p_id,
     * p_patient_id and type in place rather than building a new body.
     */
    lateinit var postsCommentBody: ArticleCommentBody

    /**
     * Passed by reference to the list adapter, so edits to these lists show after the list is
     * notified.
     */
    val listVideoRecommend = mutableListOf<ArticleEntry>()
    val listArticleComment = mutableListOf<ArticleCommentEntry>()
    var articleDetail: ArticleDetailEntry? = null
    var isGetIntegral = false
    /**
     * autoPlay branches on 0, 1, 2 and 4, the play button reacts only in 1 or 2, and this class
     * assigns only 2 (pause and onPause).
     */
    var state = 0
    var progressDisposable: Disposable? = null
    var controllersHideDisposable: Disposable? = null
    var currentPosition = 0
    /**
     * Emits every 100 ms on the main thread until onDestroy; each autoPlay call makes a fresh
     * subscription to it.
     */
    private val progressTicker = Observable.interval(100, TimeUnit.MILLISECONDS)
        .compose(RxLifecycle.with(this).bindOnDestroy<Long>())
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * One-shot four-second delay that onResume subscribes to so the controllers hide after the
     * activity returns.
     */
    val controllersHideTimer = Observable.timer(4L, TimeUnit.SECONDS)
        .compose(RxLifecycle.with(this).bindOnDestroy<Long>())
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_detail)
        findViewById<TextView>(R.id.toolbarTitle).text = "内容"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<TextView>(R.id.toolbarSubtitle).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_more_horiz,0,0,0)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
        findViewById<EditText>(R.id.inputText).hint = "我来说两句"

        findViewById<ImageView>(R.id.collect).visibility = View.VISIBLE
        articleId = intent.getIntExtra("articleId",0)
        postsCommentBody = ArticleCommentBody(articleId,LoginManager.patientId(), "", 1)
        findViewById<TextView>(R.id.toolbarSubtitle).setOnClickListener(ShareClickListener(this))

        ImmersionBar.with(this)
            .setOnKeyboardListener { isPopup, keyboardHeight ->
                if(!isPopup){
                    // Closing the keyboard drops any reply target but keeps the typed text, so a
                    // reply lasts only while the keyboard is open.
                    clearPostsBody(false)
                }
            }
            .init()

        // articleDetail stays null until this reply arrives.
        Api.getArticleDetail(articleId,LoginManager.patientId(), ArticleDetailHandler(this))

        // The selected state of this button stands for landscape: selected switches to portrait,
        // unselected to landscape, and the flag is then flipped.
        findViewById<ImageView>(R.id.fullScreenOrNot).setOnClickListener {
            requestedOrientation = if(findViewById<ImageView>(R.id.fullScreenOrNot).isSelected)
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            findViewById<ImageView>(R.id.fullScreenOrNot).isSelected = !findViewById<ImageView>(R.id.fullScreenOrNot).isSelected
        }

        findViewById<ImageView>(R.id.playOrPause).setOnClickListener {
            // Taps before playback state is 1 or 2 do nothing.
            if(!(state == 1 || state == 2)) return@setOnClickListener
            // Selected means paused (onPause also sets it), so a tap while selected starts the
            // video and otherwise pauses it and records state 2.
            if(findViewById<ImageView>(R.id.playOrPause).isSelected){
                findViewById<VideoView>(R.id.videoView).start()
            }else{
                findViewById<VideoView>(R.id.videoView).pause()
                state = 2
            }
            findViewById<ImageView>(R.id.playOrPause).isSelected = !findViewById<ImageView>(R.id.playOrPause).isSelected
        }

        findViewById<ImageView>(R.id.replay).setOnClickListener {
            // autoPlay also hides the replay button and restarts the progress polling, which the
            // replay path needs.
            findViewById<VideoView>(R.id.videoView).start()
            autoPlay()
            setVideoProgressClickable(true)
            findViewById<ImageView>(R.id.replay).visibility = View.GONE
        }

        findViewById<VideoView>(R.id.videoView).setOnClickListener {
            // Taps are ignored while the pay prompt covers the video.
            if((findViewById<LinearLayout>(R.id.layoutPayTip)).visibility == View.VISIBLE) {
                return@setOnClickListener
            }
            // Hidden controllers are shown and a four-second timer hides them again; visible ones
            // are hidden at once. The timer's disposable is not stored, so onPause cannot cancel
            // it.
            val visibility = if(findViewById<LinearLayout>(R.id.videoControllers).visibility != View.VISIBLE){
                Observable.timer(4L, TimeUnit.SECONDS)
                    .compose(RxLifecycle.with(this).bindOnDestroy<Long>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        findViewById<LinearLayout>(R.id.videoControllers).visibility = View.INVISIBLE
                    }
                View.VISIBLE
            }else {
                View.INVISIBLE
            }
            findViewById<LinearLayout>(R.id.videoControllers).visibility = visibility
        }

        findViewById<SeekBar>(R.id.videoProgress).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if(fromUser){
                    // Scales the bar position to milliseconds, e.g. progress 250 of max 1000 on a
                    // 120000 ms video seeks to 30000 ms.
                    findViewById<VideoView>(R.id.videoView).seekTo(progress * findViewById<VideoView>(R.id.videoView).duration / findViewById<SeekBar>(R.id.videoProgress).max)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })

        findViewById<ImageView>(R.id.addPosts).setOnClickListener(CommentSubmitClickListener(this))

        // Sets the like and collect icons from the server flags, where 1 means done; a null reply
        // leaves both as they are.
        Api.getLikeCollect(articleId,LoginManager.patientId()) { data: LikeCollectEntry? ->
            if(data != null){
                findViewById<ImageView>(R.id.dianZan).isSelected = data.is_zan == 1
                findViewById<ImageView>(R.id.collect).isSelected = data.is_collect == 1
            }
        }

        findViewById<ImageView>(R.id.dianZan).setOnClickListener(VideoLikeClickListener(this))

        findViewById<ImageView>(R.id.collect).setOnClickListener(CollectClickListener(this))

         //header 视频标题
         //header 转载说明
        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).apply {

            // Row types in list order: title, item_zhuanlan, recommended videos, item_zhuanlan2,
            // comments, then the empty-comment notice. The title row reads articleDetail when
            // bound, so it only shows the article's text once bound after the detail arrives.
            this.addItem(1,R.layout.item_video_detail_title, listOf(1)){
                    itemView, t ->
                    itemView.findViewById<TextView>(R.id.videoTitle).text = articleDetail?.title
                    itemView.findViewById<TextView>(R.id.videoSubTitle).text = "主讲医生：${articleDetail?.author_name}"
            }

            this.addItem(1,R.layout.item_zhuanlan, listOf(1), MoreDocBinder)
            this.addItem(1,R.layout.item_video, listVideoRecommend, RecommendItemBinder(this@VideoDetailActivity))
            this.addItem(1,R.layout.item_zhuanlan2, listOf(1), CommentTabStyler)
            this.addItem(1,R.layout.item_comment_article, listArticleComment, CommentItemBinder(this, this@VideoDetailActivity))
            //暂无评论
            this.addItem(1,R.layout.item_no_comment, listOf(1)){
                    itemView, t ->
                    itemView.findViewById<TextView>(R.id.noComment).visibility = if(listArticleComment.isEmpty()) View.VISIBLE else View.GONE
            }

            // Every callback moves to the next page before requesting it.
            this.initPage(1,null){
                page++
                updateComment()
            }
        }

    }

    /**
     * Sets clickable, enabled and focusable together so the seek bar can neither be touched nor
     * focused when turned off.
     */
    fun setVideoProgressClickable(clickable:Boolean){
        findViewById<SeekBar>(R.id.videoProgress).isClickable = clickable
        findViewById<SeekBar>(R.id.videoProgress).isEnabled = clickable
        findViewById<SeekBar>(R.id.videoProgress).isFocusable = clickable
    }

    fun autoPlay(){
        ViseLog.d("autoPlay$state")
        // States 0 and 1 start from the player's position; 2 and 4 resume and seek back to
        // currentPosition; any other state makes no player call but still resets the overlays and
        // polling.
        when (state) {
            0 -> findViewById<VideoView>(R.id.videoView).start()
            1 -> findViewById<VideoView>(R.id.videoView).start()
            2, 4 -> {
                findViewById<VideoView>(R.id.videoView).resume()
                findViewById<VideoView>(R.id.videoView).seekTo(currentPosition)
            }
        }
        findViewById<RelativeLayout>(R.id.videoTopTip).visibility = View.GONE
        // The cover image stays only while state is 0.
        findViewById<ImageView>(R.id.videoImage).visibility = if(state == 0) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.replay).visibility = View.GONE
        // Disposing first keeps a single poll running, because autoPlay runs on replay, on resume
        // and after each detail reload.
        progressDisposable?.dispose()
        // polls the player to keep the progress bar in step with playback
        progressDisposable = progressTicker.subscribe(AutoPlayConsumer(this))
    }

    private fun updateComment(){
        // Requests 10 comments per page; load-more is offered only when the total is above one
        // page.
        Api.getArticleCommentList(articleId,page,10, { data: ListEntry<ArticleCommentEntry>? ->
            if(data != null){
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setLoadMoreEnable(data.total > 10)
                // Page 1 replaces the list and ends the refresh; later pages append. E.g. with
                // total 23, page 3 adds 3 to reach 23, which reaches the total and calls onNoMore.
                if(page == 1){
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
                    listArticleComment.clear()
                    listArticleComment.addAll(data.list)
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                }else{
                    listArticleComment.addAll(data.list)
                    if(listArticleComment.size >= data.total){
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).onNoMore("")
                    }else{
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

    internal fun showDialog(data: ArticleCommentEntry, reply:ChildArticleCommentEntry? = null) {
        InformDialog().apply {
            arguments = Bundle().apply {
                // Tells the dialog whether the tapped reply, or the comment when there is no
                // reply, was written by the current patient.
                putBoolean("isMy",(reply?.patient_id ?: data.patient_id) == LoginManager.patientId())
            }
            setListener { type: Int ->
                when(type){
                    // Options: 0 cancels any reply, 1 replies, 2 opens the report screen, 3 warns
                    // that you cannot report yourself.
                    0 -> clearPostsBody()
                    1 -> {
                        // p_id is always the top-level comment's id, even when replying to a
                        // reply; p_patient_id names the reply's author and is null for a reply to
                        // the comment itself.
                        postsCommentBody.p_id = data.id
                        postsCommentBody.type = 2
                        if(reply == null){
                            postsCommentBody.p_patient_id = null
                            findViewById<EditText>(R.id.inputText).hint = "回复：${data.patient_name}"
                        }else{
                            postsCommentBody.p_patient_id = reply.patient_id
                            findViewById<EditText>(R.id.inputText).hint = "回复：${reply.patient_name}"
                        }
                        // Opening the keyboard matters, because closing it runs
                        // clearPostsBody(false) and drops the reply target.
                        KeyBoardUtils.openKeybord(findViewById(R.id.inputText), this@VideoDetailActivity)
                    }
                    2 -> this@VideoDetailActivity.startActivity(Intent(this@VideoDetailActivity,InformSelectionActivity::class.java).apply {
                        this.putExtra("type",1)
                        // Reports the reply when one was tapped, otherwise the comment.
                        this.putExtra("accusationId",(reply?.id ?: data.id))
                    })
                    3 -> ToastUtil.showToast(this@VideoDetailActivity,"不能举报自己")
                }
            }
        }.show(supportFragmentManager, "InformDialog")
    }

    /**
     * Resets the body to a plain top-level comment and empties the input, unless clearText is
     * false (keyboard close). A sent comment, keyboard close and dialog option 0 all call it.
     */
    fun clearPostsBody(clearText: Boolean = true){
        postsCommentBody.p_id = null
        postsCommentBody.p_patient_id = null
        postsCommentBody.type = 1
        findViewById<EditText>(R.id.inputText).hint = "我来说两句"
        if (clearText) findViewById<EditText>(R.id.inputText).setText("")
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            findViewById<RelativeLayout>(R.id.videoAllView).layoutParams = RelativeLayout.LayoutParams(-1, -1)
            ImmersionBar.with(this)
                .fullScreen(true)
                .transparentBar()
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init()
        } else if (newConfig != null) {
            //竖屏
            findViewById<RelativeLayout>(R.id.videoAllView).apply {
                // Reuses the current params and pins all four edges to videoPlace so the video
                // returns to its slot in the page.
                layoutParams = (this.layoutParams as RelativeLayout.LayoutParams).apply {
                    addRule(RelativeLayout.ALIGN_START, R.id.videoPlace)
                    addRule(RelativeLayout.ALIGN_END, R.id.videoPlace)
                    addRule(RelativeLayout.ALIGN_TOP, R.id.videoPlace)
                    addRule(RelativeLayout.ALIGN_BOTTOM, R.id.videoPlace)
                }
            }
            ImmersionBar.with(this)
                .fullScreen(false)
                .navigationBarColor(R.color.colorBackground)
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .init()
        }
    }

    override fun onBackPressed() {
        // In landscape, back only returns to portrait and unselects the full-screen button instead
        // of leaving the activity.
        if(requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            findViewById<ImageView>(R.id.fullScreenOrNot).isSelected = false
        }else{
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // State 0 means playback has not begun here, so nothing auto-starts; any other state
        // resumes.
        if(state != 0) autoPlay()
        if(requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            // Hides the system bars again in landscape when returning to the activity.
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init()
        }
        // Controllers show on each return and hide after the four-second timer unless a tap
        // toggles them first.
        findViewById<LinearLayout>(R.id.videoControllers).visibility = View.VISIBLE
        controllersHideDisposable = controllersHideTimer.subscribe {
            findViewById<LinearLayout>(R.id.videoControllers).visibility = View.INVISIBLE
        }
    }

    override fun onPause() {
        progressDisposable?.dispose()
        // Recording state 2 and selecting the play button means the next tap on it calls start,
        // and onResume resumes via autoPlay.
        state = 2
        findViewById<ImageView>(R.id.playOrPause).isSelected = true
        controllersHideDisposable?.dispose()
        // GONE rather than INVISIBLE, so the controllers take no space while paused.
        findViewById<LinearLayout>(R.id.videoControllers).visibility = View.GONE
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The Rx streams end on destroy through RxLifecycle; disposing here also covers
        // subscriptions made without it.
        progressDisposable?.dispose()
        controllersHideDisposable?.dispose()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        when (msg.what) {
            Msg.MSG_BACK_TO_ARTICLE -> {
                // Fetches the detail again, e.g. after returning from another screen, and replaces
                // articleDetail only when the reply is not null.
                Api.getArticleDetail(articleId,LoginManager.patientId()) { data: ArticleDetailEntry? ->
                    if(data != null){
                        articleDetail = data
                        // Seeking is blocked only for a priced article (is_price 1) that is unpaid
                        // (is_pay 0); any other combination allows it.
                        if(articleDetail?.is_price == 1 && articleDetail?.is_pay == 0){
                            setVideoProgressClickable(false)
                        }else{
                            setVideoProgressClickable(true)
                        }
                        // Playback resumes only after the seek bar has been set for the new pay
                        // state.
                        autoPlay()
                    }
                }
            }
        }
    }
}
