/*
 * Shows, read-only, the evaluation that was already submitted for the question whose id arrives in
 * the launching intent. The toolbar is set up first, then an Api request is started, and then a
 * list with one page item is built. When a non-null evaluation comes back, the callback stores it
 * in the field and refreshes the list. The item's binder only fills its views once that field is
 * set.
 */
package com.bratalor.app.ui.wode

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.CheckedTextView
import android.widget.TextView
import com.example.xlhratingbar_lib.XLHRatingBar
import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.EvaluationDetailEntry
import com.bratalor.app.http.Api
import com.jallarix.common.widget.PageRecyclerView
import com.jallarix.common.widget.SwipePageRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LookEvaluationActivity:PatientBaseActivity() {
    /**
     * Stays null until the Api callback delivers an evaluation, so the binder leaves the page
     * empty before then.
     */
    private var evaluationDetail: EvaluationDetailEntry? =null
    private var questionId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)
        findViewById<TextView>(R.id.toolbarTitle).text = "我的评价"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
        // Falls back to 0 when the extra is absent, and 0 is still sent to the Api.
        questionId = intent.getIntExtra("questionId",0)
        // A null result is ignored, which leaves the page as it was drawn.
        Api.getEvaluateDetailByQId(questionId) {
            if(it!=null){
                evaluationDetail = it
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
            }
        }

        with(findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)) {
            // Binding against listOf(1) gives exactly one page row, and the index passed in is not
            // used.
            addItem(1,R.layout.page_evaluate2, listOf(1)){view,i->
                evaluationDetail?.let {entry->
                    //标签
                    view.findViewById<PageRecyclerView>(R.id.evaluateSelection).clearItem()
                    // Adds one row per mark_name entry, each shown checked as a chosen tag.
                    view.findViewById<PageRecyclerView>(R.id.evaluateSelection).addItem(1,R.layout.item_evaluate_selection, entry.mark_name){view2,i->
                        view2.findViewById<CheckedTextView>(R.id.text).isChecked = true
                        view2.findViewById<CheckedTextView>(R.id.text).text = entry.mark_name[i]
                    }
                    //描述
                    view.findViewById<TextView>(R.id.starDes).text = when(entry.star){
                        1->"非常不满意"
                        2->"不满意"
                        3->"一般"
                        4 ->"满意"
                        5->"非常满意"
                        else ->"暂无评价"
                    }
                    view.findViewById<PageRecyclerView>(R.id.evaluateSelection).initPage(3)
                    view.findViewById<XLHRatingBar>(R.id.touchRatingView).setRating(entry.star)
                    // Disabling the bar and the text field keeps the stored rating and words from
                    // being edited.
                    view.findViewById<XLHRatingBar>(R.id.touchRatingView).isEnabled = false
                    view.findViewById<EditText>(R.id.evaluationContent).setText(entry.evaluate)
                    view.findViewById<EditText>(R.id.evaluationContent).isEnabled = false
                }
            }
            initPage(1)
        }
    }

    /**
     * The body is empty, so any Msg delivered here has no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }

}
