/*
 * Shows one consultation order, picked by the integer "questionId" intent extra, and sets up the
 * two bottom buttons to fit the order's status. onCreate adds two single-row sections to a
 * PageRecyclerView, and their binders draw nothing while questionDetail is still null.
 * updateQuestion fetches the order, stores it in questionDetail, rewires leftBtn and rightBtn by
 * status, then asks the list to rebind so the sections fill in. A state-change Msg for the same
 * id, such as the one posted after a successful cancel, starts another fetch.
 */
package com.bratalor.app.ui.wode

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.QuestionDetailEntry
import com.bratalor.app.entry.request.CancelQuestionBody
import com.bratalor.app.http.Api
import com.vise.log.ViseLog
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.ui.ShowImageDialog
import com.jallarix.common.widget.PageRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConsultDetailActivity: PatientBaseActivity() {
    /**
     * Defaults to 0 when the extra is missing; every API call and most outgoing intents use this
     * value.
     */
    var questionId = 0
    /**
     * Last fetched order; null until a getQuestionDetail callback delivers a non-null result, and
     * replaced on each refresh.
     */
    var questionDetail: QuestionDetailEntry? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consult_detail)
        findViewById<TextView>(R.id.toolbarTitle).text = "订单详情"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
        questionId = intent.getIntExtra("questionId", 0)
        // The fetch starts before the list sections exist; the binders skip while the order is
        // null, and the notifyDataSetChanged at the end of updateQuestion redraws them.
        updateQuestion()

        val listRV = findViewById<PageRecyclerView>(R.id.pageRecyclerView)

        // listOf(1) only makes the section yield exactly one row; its element is never read.
        listRV.addItem(1, R.layout.item_consult_detail_head, listOf(1)) { v, pos ->
            questionDetail?.let { question ->
                Glide.with(this).load(question.doctor_img).placeholder(R.mipmap.ic_gr_mrentx).apply(RequestOptions.bitmapTransform(CircleCrop())).into(v.findViewById(R.id.headImage))
                v.findViewById<TextView>(R.id.name).text = question.doctor_name
                v.findViewById<TextView>(R.id.subName).text = question.position_name
                v.findViewById<TextView>(R.id.office).text = "${question.hospital_name} ${question.branch_name}"
            }
        }

        listRV.addItem(1, R.layout.page_consult_detail, listOf(1)) { v, pos ->
            questionDetail?.let { question ->
                v.findViewById<TextView>(R.id.orderState).text = when (question.status) {
                    1->"待支付"
                    2->"待回复"
                    3->"已回复"
                    4->"已结束"
                    5->"退款中"
                    6->"已取消"
                    else->""
                }

                // img_urls is split on semicolons and empty pieces are dropped, so "a.jpg;;b.jpg;"
                // gives [a.jpg, b.jpg] and an empty string gives no images.
                val images = question.img_urls.split(";").filter { it.isNotEmpty() }

                // Clearing first stops each rebind from adding another copy of the image section
                // to the nested list.
                v.findViewById<PageRecyclerView>(R.id.questionImageLV).clearItem()
                v.findViewById<PageRecyclerView>(R.id.questionImageLV).addItem(1, R.layout.item_question_image, images) { iv, i->
                    Glide.with(this).load(images[i]).centerCrop().into(iv.findViewById(R.id.questionImage))
                    iv.findViewById<ImageView>(R.id.questionImage).setOnClickListener {
                        ShowImageDialog().apply {
                            arguments = Bundle().apply { putString("url", images[i]) }
                        }.show(supportFragmentManager, "ShowImageDialog")
                    }
                }
                v.findViewById<PageRecyclerView>(R.id.questionImageLV).initPage(1, 0)

                // Only type 1 gets the single-question label; any other value, not just 2, gets
                // the multiple-question label.
                val questionType = if (question.type == 1) "单次问答" else "多次问答"

                v.findViewById<TextView>(R.id.questionType).text = questionType
                v.findViewById<TextView>(R.id.patientName).text = question.patient_name
                v.findViewById<TextView>(R.id.description).text = question.content
                v.findViewById<TextView>(R.id.question).text = question.question
                v.findViewById<TextView>(R.id.orderNum).text = question.order_sn
                v.findViewById<TextView>(R.id.time).text = question.created_at
                v.findViewById<TextView>(R.id.price).text = "¥" + question.price
                v.findViewById<TextView>(R.id.realPrice).text = "¥" + question.price
            }
        }

        listRV.initPage(1)
    }

    fun updateQuestion() {
        // A null result returns at once and leaves the previous questionDetail and buttons as they
        // were.
        Api.getQuestionDetail(questionId) { question->
            if (question == null) return@getQuestionDetail
            questionDetail = question
            // Each branch sets the visibility of both buttons; a status outside 1 to 6 changes
            // neither button, so they keep whatever the last refresh set.
            when(question.status) {
                1->{
                    findViewById<TextView>(R.id.leftBtn).visibility = View.GONE
                    findViewById<TextView>(R.id.rightBtn).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.rightBtn).text = "去支付"
                    findViewById<TextView>(R.id.rightBtn).setOnClickListener {
                        Intent(this, ConfirmConsultActivity::class.java).apply {
                            // The payment screen gets the fetched order's own id instead of the
                            // questionId field.
                            putExtra("questionId", question.id)
                        }.run { startActivity(this) }
                    }
                }
                2->{
                    findViewById<TextView>(R.id.leftBtn).text = "取消订单"
                    findViewById<TextView>(R.id.leftBtn).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.leftBtn).setOnClickListener {
                        // Re-check the current status before offering cancellation
                        Api.getQuestionDetail(questionId) { latest ->
                            if (latest == null || latest.status != 2) {
                                ToastUtil.showToast(this, "咨询状态已改变")
                                updateQuestion()
                                return@getQuestionDetail
                            }
                            // The confirm dialog opens only when the fresh fetch still reports
                            // status 2; otherwise the user sees a toast and the screen refetches.
                            ConfirmDialog().apply {
                                arguments = Bundle().apply {
                                    putInt("type", 0)
                                }
                            }.setListener {
                                // A listener value of 1 means the user confirmed; the cancel
                                // request carries this order id and the logged-in patient id.
                                if (it == 1) {
                                    val body = CancelQuestionBody(questionId, LoginManager.patientId())
                                    ViseLog.d(body)
                                    Api.cancelQuestion(body) {
                                        if (it != null)
                                        // Only a non-null response posts the state-change message,
                                        // and handleMsgOnMain then refetches this order; on a null
                                        // response the screen stays as it is.
                                        EventBus.getDefault().post(Msg(Msg.MSG_CONSULT_STATE_CHANGE, questionId))
                                    }
                                }
                            }.show(supportFragmentManager, "ConfirmDialog")
                        }
                    }
                    findViewById<TextView>(R.id.rightBtn).visibility = View.GONE
                }
                3->{
                    findViewById<TextView>(R.id.leftBtn).text = "已回复"
                    findViewById<TextView>(R.id.leftBtn).visibility = View.VISIBLE
                    // Clearing the listener stops a cancel handler set on an earlier refresh from
                    // firing on what is now a label-only button.
                    findViewById<TextView>(R.id.leftBtn).setOnClickListener(null)
                    findViewById<TextView>(R.id.rightBtn).visibility = View.GONE
                }
                4->{
                    // For an ended order, is_evaluate 1 offers viewing the existing evaluation;
                    // any other value offers writing one, which also needs the doctor id.
                    if (question.is_evaluate == 1) {
                        findViewById<TextView>(R.id.leftBtn).text = "查看评价"
                        findViewById<TextView>(R.id.leftBtn).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.leftBtn).setOnClickListener {
                            Intent(this, LookEvaluationActivity::class.java).apply {
                                putExtra("questionId", questionId)
                            }.run(::startActivity)
                        }
                        findViewById<TextView>(R.id.rightBtn).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.leftBtn).visibility = View.GONE
                        findViewById<TextView>(R.id.rightBtn).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.rightBtn).text = "去评价"
                        findViewById<TextView>(R.id.rightBtn).setOnClickListener {
                            Intent(this, EvaluateActivity::class.java).apply {
                                putExtra("questionId", questionId)
                                putExtra("doctorId", question.doctor_id)
                            }.run(::startActivity)
                        }
                    }
                }
                5->{
                    findViewById<TextView>(R.id.leftBtn).text = "退款中"
                    findViewById<TextView>(R.id.leftBtn).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.leftBtn).setOnClickListener(null)
                    findViewById<TextView>(R.id.rightBtn).visibility = View.GONE
                }
                6->{
                    findViewById<TextView>(R.id.leftBtn).text = "订单已取消"
                    findViewById<TextView>(R.id.leftBtn).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.leftBtn).setOnClickListener(null)
                    findViewById<TextView>(R.id.rightBtn).visibility = View.GONE
                }
            }
            // Rebinding after the buttons are set lets both list sections read the newly stored
            // questionDetail.
            findViewById<PageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
        }
    }

    /**
     * Delivered on the main thread, so the refetch starts there; only a message whose obj is an
     * Int equal to this screen's questionId causes a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        if (msg.what == Msg.MSG_CONSULT_STATE_CHANGE && msg.obj is Int && msg.obj == questionId) {
            updateQuestion()
        }
    }
}
