/*
 * Lets a patient rate a doctor after a consultation. It loads the doctor's details and the list of
 * evaluation marks, then shows them in two sections of a PageRecyclerView. The user's star rating,
 * free text and selected marks all go into one shared EvaluationBody. The two Api callbacks fill
 * shared fields and then call notifyItemChanged, so the matching section binder runs again with
 * the loaded data. Submitting needs a nonzero star; it builds a comma-joined mark id string, and
 * on a non-null result it posts a Msg, opens ConsultSuccessActivity and finishes.
 */
package com.bratalor.app.ui.wode

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.example.xlhratingbar_lib.XLHRatingBar
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.DoctorDetailEntry
import com.bratalor.app.entry.EvaluationMarkEntry
import com.bratalor.app.entry.request.EvaluationBody
import com.bratalor.app.http.Api
import com.bratalor.app.ui.shouye.ConsultSuccessActivity
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.widget.PageRecyclerView
import kotlinx.android.synthetic.main.layout_common.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EvaluateActivity : PatientBaseActivity() {

    private var doctorId = 0
    private var questionId = 0
    /**
     * Built once in onCreate and then changed in place by the text watcher, the rating listener
     * and the submit handler, so it must exist before the evaluation section is bound.
     */
    internal lateinit var evaluation: EvaluationBody

    /**
     * Stays null until getDoctorDetail answers; while it is null the header binder leaves its
     * views untouched.
     */
    private var doctorDetail: DoctorDetailEntry? = null
    /**
     * Cleared and refilled by getEvaluateMarkList. Each entry's isChecked flag holds the user's
     * selection, which the submit handler reads.
     */
    internal var listEvaluationMark: MutableList<EvaluationMarkEntry> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)
        toolbarTitle.text = "订单详情"
        toolbarSubtitle.text = ""
        toolbarBack.setOnClickListener { finish() }

        // Missing extras default to 0.
        questionId = intent.getIntExtra("questionId", 0)
        doctorId = intent.getIntExtra("doctorId", 0)
        // The star starts at 0, which the submit handler treats as no rating given.
        evaluation = EvaluationBody(questionId, LoginManager.patientId(), "", "", 0)

        Api.getDoctorDetail(doctorId) { entry ->
            if (entry != null) {
                doctorDetail = entry
                pageRecyclerView.notifyItemChanged(0, 0, null)
            }
        }
        Api.getEvaluateMarkList { list ->
            if (list != null) {
                listEvaluationMark.clear()
                listEvaluationMark.addAll(list)
                pageRecyclerView.notifyItemChanged(1, 0, null)
            }
        }
        // Header section, drawn from doctorDetail.
        pageRecyclerView.addItem(1, R.layout.item_consult_detail_head, listOf(1)) { v, _ ->
            doctorDetail?.apply {
                Glide.with(this@EvaluateActivity)
                    .load(img)
                    .placeholder(R.mipmap.ic_gr_mrentx)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(v.findViewById<ImageView>(R.id.headImage))
                v.findViewById<TextView>(R.id.name).text = real_name
                v.findViewById<TextView>(R.id.subName).text = position_name
                v.findViewById<TextView>(R.id.office).text = "${hospital_name} ${branch_name}"
            }
        }
        pageRecyclerView.addItem(1, R.layout.page_evaluate, listOf(1)) { v, _ ->
            v.findViewById<PageRecyclerView>(R.id.evaluateSelection).clearItem()
            v.findViewById<PageRecyclerView>(R.id.evaluateSelection)
                .addItem(1, R.layout.item_evaluate_selection, listEvaluationMark) { v2, position ->
                    val markEntry = listEvaluationMark[position]
                    val checked = v2.findViewById<CheckedTextView>(R.id.text)
                    checked.isChecked = markEntry.isChecked
                    checked.text = markEntry.name
                    v2.setOnClickListener {
                        // The toggle changes the entry itself, so the checked state survives later
                        // rebinds and is what submission reads.
                        markEntry.isChecked = !markEntry.isChecked
                        v.findViewById<PageRecyclerView>(R.id.evaluateSelection).notifyItemChanged(0, position, null)
                    }
                }
            v.findViewById<PageRecyclerView>(R.id.evaluateSelection).initPage(3)

            v.findViewById<EditText>(R.id.evaluationContent).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Keeps the body in step with the text box after every edit, so no read is
                    // needed at submit time.
                    evaluation.evaluate = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
            v.findViewById<XLHRatingBar>(R.id.touchRatingView).setOnRatingChangeListener(object :
                XLHRatingBar.OnRatingChangeListener {
                override fun onChange(rating: Float, index: Int) {
                    // Round the rating to the nearest whole star
                    evaluation.star = (rating + 0.5f).toInt()
                    // Star counts outside 1 to 5, including 0, fall through to the default label.
                    v.findViewById<TextView>(R.id.starDes).text = when (evaluation.star) {
                        1 -> "非常不满意"
                        2 -> "不满意"
                        3 -> "一般"
                        4 -> "满意"
                        5 -> "非常满意"
                        else -> "暂无评价"
                    }
                }

            })
            v.findViewById<TextView>(R.id.submitEvaluation).setOnClickListener {
                // Blocks submission until the rating bar has produced a nonzero star.
                if (evaluation.star == 0) {
                    ToastUtil.showToast(this, "评价星级不能为空")
                    return@setOnClickListener
                }
                // Join the ids of the selected marks with commas, afresh on every tap
                evaluation.mark_id = ""
                for (entry in listEvaluationMark) {
                    if (entry.isChecked) {
                        evaluation.mark_id = evaluation.mark_id + "," + entry.id
                    }
                }
                // For example, with marks 3 and 7 checked the loop builds ",3,7", which becomes
                // "3,7". With none checked, mark_id stays empty.
                if (evaluation.mark_id.startsWith(",")) {
                    evaluation.mark_id = evaluation.mark_id.substring(1)
                }
                Api.addEvaluation(evaluation) { result ->
                    result?.apply {
                        // Tells subscribers that this consultation's state changed, before this
                        // screen closes.
                        EventBus.getDefault().post(Msg(Msg.MSG_CONSULT_STATE_CHANGE, questionId))
                        val intent = Intent(this@EvaluateActivity, ConsultSuccessActivity::class.java)
                        intent.putExtra("id", questionId)
                        intent.putExtra("type", 2)
                        startActivity(intent)
                        finish()
                    }
                }
            }
        }
        // Called after both sections are added.
        pageRecyclerView.initPage(1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }

}
