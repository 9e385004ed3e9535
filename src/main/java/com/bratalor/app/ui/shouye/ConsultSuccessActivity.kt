/*
 * Shows a success screen whose toolbar title, main button label and tip visibility are chosen by
 * the integer "type" extra, with cases 1 to 4. onCreate copies the "id" and "type" extras into
 * fields, and the main button reads them on click. Depending on type, the button opens a
 * conversation or evaluation screen keyed by questionId, or posts a back-to-exchange message, and
 * then finishes. The home button only posts a back-to-main event.
 */
package com.bratalor.app.ui.shouye

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bratalor.app.R
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.ui.wode.ConversationActivity
import com.bratalor.app.ui.wode.LookEvaluationActivity

import kotlinx.android.synthetic.main.activity_consult_success.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConsultSuccessActivity : PatientBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consult_success)

        // Missing extras default to 0, and type 0 matches no branch below, so the layout's own
        // texts and tip visibility remain.
        id = intent.getIntExtra("id", 0)
        type = intent.getIntExtra("type", 0)

        // Only type 1 shows the tip; types 2 to 4 use INVISIBLE, which keeps the tip's space in
        // the layout.
        when (type) {
            1 -> {
                toolbarTitle.text = "咨询成功"
                questionDetail.text = "问题详情"
                tip.visibility = View.VISIBLE
            }
            2 -> {
                toolbarTitle.text = "评价成功"
                questionDetail.text = "查看评价"
                tip.visibility = View.INVISIBLE
            }
            3 -> {
                toolbarTitle.text = "兑换成功"
                questionDetail.text = "继续兑换"
                tip.visibility = View.INVISIBLE
            }
            4 -> {
                toolbarTitle.text = "购买成功"
                questionDetail.text = "返回详情"
                tip.visibility = View.INVISIBLE
            }
        }

        toolbarSubtitle.text = ""
        toolbarBack.setOnClickListener { this.finish() }

        // Type is read when the button is clicked. Type 4 launches nothing and type 3 only posts
        // MSG_BACK_TO_EXCHANGE, yet every type still finishes this screen below.
        questionDetail.setOnClickListener {
            when(type) {
                // For example, type 1 with id 42 opens ConversationActivity with questionId 42,
                // and then this screen finishes.
                1 -> startActivity(
                        Intent(this, ConversationActivity::class.java).putExtra("questionId", this.id))
                2 -> startActivity(
                        Intent(this, LookEvaluationActivity::class.java).putExtra("questionId", this.id))
                3 -> EventBus.getDefault().post(Msg(Msg.MSG_BACK_TO_EXCHANGE))
            }

            this.finish()
        }

        // Posts MSG_BACK_TO_MAIN without finishing here, so this screen stays open unless a subscriber
        // closes it.
        backToFirstPage.setOnClickListener {
            EventBus.getDefault().post(Msg(Msg.MSG_BACK_TO_MAIN))
        }
    }

    /**
     * These fields start at 0 at construction and hold the intent values only once onCreate has
     * run.
     */
    private var id = 0
    private var type = 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

    }
}
