/*
 * Shows one doctor's profile: a header with name, title, hospital and consult buttons, two
 * collapsible intro sections, a paged list of patient reviews, and a strip of the doctor's team
 * members that can be shown or hidden. onCreate reads the doctor id from the intent, wires the
 * toolbar share menu, starts the detail and team requests, and registers item sections on
 * pageRecyclerView. The header and intro binders draw nothing until doctorDetailEntry arrives.
 * Reviews load through updateEvaluateList, driven by a page counter that the initPage callback
 * advances. Each response refreshes its section with notify calls on the list views.
 */
package com.bratalor.app.ui.shouye

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dhh.rxlifecycle2.RxLifecycle
import com.example.xlhratingbar_lib.XLHRatingBar
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.DoctorDetailEntry
import com.bratalor.app.entry.DoctorEvaluationEntry
import com.bratalor.app.entry.DoctorGroupEntry
import com.bratalor.app.http.Api
import com.bratalor.app.ui.shequ.InformSelectionActivity
import com.bratalor.app.ui.shequ.ShareDialog
import com.vise.log.ViseLog
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.util.WxShareAndLoginUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_doctor_team.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DoctorTeamActivity : PatientBaseActivity() {

    /**
     * Read from the "doctorId" extra in onCreate, and 0 when the extra is missing. It is sent to
     * every Api call and passed on to VisitingInfoActivity.
     */
    var doctorId = 0
    /**
     * Null until getDoctorDetail answers. While it is null, the share menu, the header and intro
     * binders and the consult buttons do nothing or return early.
     */
    var doctorDetailEntry: DoctorDetailEntry? = null

    /**
     * Total review count from the last evaluation response, shown in the reviews title.
     */
    private var evaluationNum = 0
    /**
     * Review page last requested. It starts at 0 and the load callback increments it before each
     * request, so the first request asks for page 1, which is the branch that replaces the list.
     */
    private var page = 0

    val listDoctorGroup = mutableListOf<DoctorGroupEntry>()
    /**
     * One flag per intro section: 0 is the description and 1 is good_at. True means the section is
     * collapsed with the more link showing. Flags only ever go from true to false.
     */
    val listIntro = mutableListOf(true, true)
    private val listDoctorEvaluation = ArrayList<DoctorEvaluationEntry>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_team)
        toolbarTitle.text = "医生团队"
        toolbarSubtitle.text = ""
        toolbarSubtitle.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_more_horiz, 0, 0, 0)
        toolbarBack.setOnClickListener {
            finish()
        }
        doctorId = intent.getIntExtra("doctorId", 0)
        toolbarSubtitle.setOnClickListener {
            val shareDialog = ShareDialog()
            val bundle = Bundle()
            bundle.putBoolean("isPay", false)
            shareDialog.arguments = bundle
            // The dialog reports the chosen action as an int. Every action runs inside
            // doctorDetailEntry?.run, so taps made before details load do nothing, and names such
            // as doctor_share_url and id resolve against the entry.
            shareDialog.setListener {
                doctorDetailEntry?.run {
                    when (it) {
                        1 -> {
                            // The share runs on a new thread, and the subscription is disposed
                            // when the activity is destroyed.
                            Observable.just(0)
                                    .compose(RxLifecycle.with(this@DoctorTeamActivity).bindOnDestroy())
                                    .subscribeOn(Schedulers.newThread())
                                    .subscribe {
                                        //微信分享

                                        WxShareAndLoginUtils.WxUrlShare(this@DoctorTeamActivity, doctor_share_url, real_name, description, img, WxShareAndLoginUtils.WECHAT_FRIEND)
                                    }
                        }
                        2 -> {
                            Observable.just(0)
                                    .compose(RxLifecycle.with(this@DoctorTeamActivity).bindOnDestroy())
                                    .subscribeOn(Schedulers.newThread())
                                    .subscribe {
                                        WxShareAndLoginUtils.WxUrlShare(this@DoctorTeamActivity, doctor_share_url, real_name, description, img, SendMessageToWX.Req.WXSceneTimeline)
                                    }
                        }
                        // Option 3 opens the report screen with type 5 and the doctor's id as
                        // accusationId.
                        3 -> {
                            startActivity(Intent(this@DoctorTeamActivity, InformSelectionActivity::class.java).apply {
                                putExtra("type", 5)
                                putExtra("accusationId", id)
                            })
                        }
                        else -> {
                        }
                    }
                }
            }.show(supportFragmentManager, "ShareDialog")
        }
        // Once details arrive, this refreshes the header and intro sections so that their binders,
        // which returned early on null, now draw.
        Api.getDoctorDetail(doctorId) {
            doctorDetailEntry = it
            pageRecyclerView.notifyItemRangeChanged(0, 0, 1)
            pageRecyclerView.notifyItemRangeChanged(1, 0, 2)
        }
        Api.getDoctorGroupList(doctorId) {
            // A null response leaves the team strip as it was.
            if (it != null) {
                listDoctorGroup.clear()
                listDoctorGroup.addAll(it)
                headImageListView.notifyItemRangeInserted(0, 0, listDoctorGroup.size)
            }
        }

        headImageListView.addItem(1, R.layout.item_doctor_head_image, listDoctorGroup) { view, i ->
            val doctorGroupEntry = listDoctorGroup[i]
            Glide.with(this)
                    .load(doctorGroupEntry.img)
                    .placeholder(R.mipmap.ic_gr_mrentx)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(view.findViewById<ImageView>(R.id.docGroupIcon))
            view.findViewById<TextView>(R.id.docGroupName).text = doctorGroupEntry.real_name
            view.findViewById<TextView>(R.id.docGroupOffice).text = doctorGroupEntry.branch_name
            // Tapping a team member opens a new instance of this screen for that member's
            // doctor_id.
            view.setOnClickListener {
                startActivity(Intent(headImageListView.context, DoctorTeamActivity::class.java).apply {
                    putExtra("doctorId", doctorGroupEntry.doctor_id)
                })
            }
        }
        headImageListView.initPage(1, 0)


        // Single-row header bound from doctorDetailEntry. Because of the early return, its click
        // listeners are only set once details exist.
        pageRecyclerView.addItem(1, R.layout.item_doctor_detail_head, listOf(1)) { view, _ ->
            if (doctorDetailEntry == null) return@addItem

            doctorDetailEntry?.let {
                view.findViewById<TextView>(R.id.name).text = it.real_name
                view.findViewById<TextView>(R.id.subName).text = it.position_name
                view.findViewById<TextView>(R.id.office).text = it.hospital_name + " " + it.branch_name
                Glide.with(this)
                        .load(it.img)
                        .placeholder(R.mipmap.ic_gr_mrentx)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(view.findViewById<ImageView>(R.id.headImage))
            }


            // Switches the team strip between GONE and VISIBLE. With no team loaded, it shows a
            // toast instead and leaves visibility unchanged.
            view.findViewById<TextView>(R.id.docGroup).setOnClickListener {
                if (listDoctorGroup.isEmpty()) {
                    ToastUtil.showToast(this, "该医生暂无团队")
                    return@setOnClickListener
                }
                if (View.GONE == headImageListView.visibility) {
                    headImageListView.visibility = View.VISIBLE
                } else {
                    headImageListView.visibility = View.GONE
                }
            }
            view.findViewById<TextView>(R.id.visitInfo).setOnClickListener {
                startActivity(Intent(this, VisitingInfoActivity::class.java).apply {
                    putExtra("doctorId", doctorId)
                })
            }
            view.findViewById<TextView>(R.id.singleConsult).setOnClickListener {
                doctorDetailEntry?.let {
                    // The price is a string. A value that won't parse as a float, such as an empty
                    // string, or a negative one such as "-1" shows the not-offered toast. A price
                    // of "30" opens QuestionActivity with type 1 and the price string as given.
                    if (it.one_price.toFloatOrNull() == null || it.one_price.toFloat() < 0) {
                        ToastUtil.showToast(this, "该医生未开通此服务")
                    } else {
                        startActivity(Intent(this, QuestionActivity::class.java).apply {
                            putExtra("doctorName", it.real_name)
                            putExtra("doctorId", it.id)
                            putExtra("type", 1)
                            putExtra("price", it.one_price)
                        })
                    }
                }
            }
            view.findViewById<TextView>(R.id.moreConsult).setOnClickListener {
                doctorDetailEntry?.let {
                    // Same check as the single consult, applied to more_price, and it starts
                    // QuestionActivity with type 2.
                    if (it.more_price.toFloatOrNull() == null || it.more_price.toFloat() < 0) {
                        ToastUtil.showToast(this, "该医生未开通此服务")
                    } else {
                        startActivity(Intent(this, QuestionActivity::class.java).apply {
                            putExtra("doctorName", it.real_name)
                            putExtra("doctorId", it.id)
                            putExtra("type", 2)
                            putExtra("price", it.more_price)
                        })
                    }
                }
            }

        }

        pageRecyclerView.addItem(1, R.layout.item_doctor_detail_intro, listIntro) { v, i ->
            if (doctorDetailEntry == null) return@addItem

            when (i) {
                0 -> {
                    v.findViewById<TextView>(R.id.introTitle).text = "个人简介"
                    v.findViewById<TextView>(R.id.introContent).text = doctorDetailEntry?.description
                }
                1 -> {
                    v.findViewById<TextView>(R.id.introTitle).text = "专业擅长"
                    v.findViewById<TextView>(R.id.introContent).text = doctorDetailEntry?.good_at
                }
            }
            // A collapsed section caps its text at three lines and shows the more link. An
            // expanded one lifts the cap to 9999 lines and hides the link.
            v.findViewById<TextView>(R.id.introMore).visibility = if (listIntro[i]) View.VISIBLE else View.GONE
            v.findViewById<TextView>(R.id.introContent).maxLines = if (listIntro[i]) 3 else 9999
            v.findViewById<TextView>(R.id.introMore).setOnClickListener {
                // Expanding is one-way: the flag is cleared and only this intro row is rebound.
                listIntro[i] = false
                pageRecyclerView.notifyItemChanged(1, i, null)
            }
        }

        //评论
        pageRecyclerView.addItem(1, R.layout.item_zhuanlan2, listOf(1)) { view, _ ->
            view.findViewById<TextView>(R.id.title).text = "患者评价（" + evaluationNum + "）"

        }
        // One row per loaded review. The rating bar is disabled so it only displays the star
        // value.
        pageRecyclerView.addItem(1, R.layout.item_comment, listDoctorEvaluation) { view, position ->
            val doctorEvaluationEntry = listDoctorEvaluation[position]

            Glide.with(this)
                    .load(doctorEvaluationEntry.head_img)
                    .placeholder(R.mipmap.ic_gr_mrentx)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(view.findViewById<ImageView>(R.id.evaluationHeadImage))
            view.findViewById<TextView>(R.id.evaluationName).text = doctorEvaluationEntry.patient_name
            view.findViewById<TextView>(R.id.evaluationContent).text = doctorEvaluationEntry.evaluate
            view.findViewById<XLHRatingBar>(R.id.evaluationStar).setRating(doctorEvaluationEntry.star)
            view.findViewById<XLHRatingBar>(R.id.evaluationStar).isEnabled = false
        }

        pageRecyclerView.addItem(1, R.layout.item_no_comment, listOf(1)) { view, _ ->
            view.findViewById<TextView>(R.id.noComment).text = "暂无评价"
            // This placeholder row always stays in the list and only hides its text once any
            // review has loaded.
            view.findViewById<TextView>(R.id.noComment).visibility = if (listDoctorEvaluation.isEmpty()) View.VISIBLE else View.GONE
        }

        // The callback advances page before requesting, so every load, whether first or more, asks
        // for the next page.
        pageRecyclerView.initPage(1, null) {
            page++
            updateEvaluateList()
        }
    }

    private fun updateEvaluateList() {
        // Requests 10 reviews per page. On success, total and list are read from the response, and
        // a null response changes nothing.
        Api.getDoctorEvaluateList(doctorId, page, 10, {
            ViseLog.d(it?.list)
            it?.let { listEntry ->
                evaluationNum = listEntry.total
                // Load-more is enabled only when there are more than 10 reviews in total, that is,
                // more than one page.
                pageRecyclerView.setLoadMoreEnable(listEntry.total > 10)
                // Page 1 replaces the list and later pages append to it. For example, with a total
                // of 25, page 1 holds 10. Page 2 brings the list to 20, which is below 25, so
                // loading stops and the list refreshes. Page 3 brings it to 25, which reaches the
                // total and calls onNoMore.
                if (page == 1) {
                    pageRecyclerView.complete()
                    listDoctorEvaluation.clear()
                    listDoctorEvaluation.addAll(listEntry.list)
                    pageRecyclerView.notifyDataSetChanged()
                } else {
                    listDoctorEvaluation.addAll(listEntry.list)
                    if (listDoctorEvaluation.size >= listEntry.total) {
                        pageRecyclerView.onNoMore("")
                    } else {
                        pageRecyclerView.stopLoadingMore()
                        pageRecyclerView.notifyDataSetChanged()
                    }
                }

            }

        }, {
            // A failed request ends the load-more; the failed page is asked for again.
            page--
            pageRecyclerView.complete()
        })
    }

    /**
     * EventBus delivers each posted Msg to this method on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }
}
