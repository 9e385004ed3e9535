/*
 * Shows the logged-in patient's consultation questions in a paged, pull-to-refresh list and sends
 * each row on to its follow-up screens. onCreate builds a row binder over listQuestion and hands
 * refresh and load-more callbacks to SwipePageRecyclerView. Both callbacks set page and then call
 * updateQuestionList, which fetches ten items for that page and either replaces or extends
 * listQuestion. Because the shared page field decides between replacing and appending, it must be
 * set before each request. An EventBus message about a consultation state change triggers the same
 * first-page reload.
 */
package com.bratalor.app.ui.wode

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bratalor.app.R
import com.bratalor.app.common.EmptyViewFactory
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.QuestionEntry
import com.bratalor.app.http.Api
import com.jallarix.common.widget.SwipePageRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyConsultActivity : PatientBaseActivity() {
    /**
     * Backing list handed to the recycler in onCreate; it is changed in place, so the view sees
     * new rows only after notifyDataSetChanged.
     */
    private val listQuestion = mutableListOf<QuestionEntry>()
    /**
     * One-based number of the page last requested; the response callback reads it to choose
     * between replacing the list (page 1) and appending to it.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)
        findViewById<TextView>(R.id.toolbarTitle).text = "我的咨询"
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }

        val pageRecyclerView = findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
        // The binder reads listQuestion[position] on each bind, so it always reflects the list's
        // current contents rather than a copy taken here.
        pageRecyclerView.addItem(
            1,
            R.layout.item_consult,
            listQuestion
        ) { itemView, position ->
            val item = listQuestion[position]
            itemView.findViewById<TextView>(R.id.name).text = item.doctor_name
            itemView.findViewById<TextView>(R.id.subName).text = item.position_name
            itemView.findViewById<TextView>(R.id.office).text = "${item.hospital_name} ${item.branch_name}"
            itemView.findViewById<TextView>(R.id.time).text = item.time
            // Awaiting-payment rows show no price; all other statuses show one.
            if (item.status == 1) {
                itemView.findViewById<TextView>(R.id.price).text = ""
            } else {
                // A price that converts to 0 shows the free label instead of an amount; for
                // example, 0.00 gives the label and 12.5 gives "¥ 12.5".
                itemView.findViewById<TextView>(R.id.price).text = if (item.price.toFloat() == 0f) "免费" else "¥ ${item.price}"
            }
            itemView.findViewById<TextView>(R.id.content).text = item.question
            itemView.findViewById<TextView>(R.id.patientName).text = "咨询人：${item.patient_name}"
            // A tap on the row body opens the conversation, while the buttons bound below carry
            // their own listeners for their own views.
            itemView.setOnClickListener {
                startActivity(Intent(this, ConversationActivity::class.java).apply {
                    putExtra("questionId", item.id)
                })
            }
            // Every branch sets the left button's visibility and the right button's text, colour,
            // background and listener, so nothing from an earlier binding of this row survives.
            when (item.status) {
                //待支付
                1 -> {
                    itemView.findViewById<TextView>(R.id.leftBtn).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.rightBtn).text = "去支付"
                    // This getColor overload takes a theme and needs API level 23 or higher.
                    itemView.findViewById<TextView>(R.id.rightBtn).setTextColor(pageRecyclerView.resources.getColor(R.color.colorTextWhite, theme))
                    itemView.findViewById<TextView>(R.id.rightBtn).setBackgroundResource(R.drawable.bg_main_round)
                    itemView.findViewById<TextView>(R.id.rightBtn).setOnClickListener {
                        startActivity(Intent(this, ConfirmConsultActivity::class.java).apply {
                            putExtra("questionId", item.id)
                        })
                    }
                }

                //待回复
                2 -> {
                    itemView.findViewById<TextView>(R.id.leftBtn).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.rightBtn).text = "待回复"
                    itemView.findViewById<TextView>(R.id.rightBtn).setTextColor(pageRecyclerView.resources.getColor(R.color.colorTextSub, theme))
                    itemView.findViewById<TextView>(R.id.rightBtn).setBackgroundResource(R.drawable.bg_gray_round_stroke)
                    // The listener is cleared because a recycled row may still hold the pay
                    // listener from an earlier status 1 binding.
                    itemView.findViewById<TextView>(R.id.rightBtn).setOnClickListener(null)
                }
                //已回复
                3 -> {
                    itemView.findViewById<TextView>(R.id.leftBtn).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.rightBtn).text = "已回复"
                    itemView.findViewById<TextView>(R.id.rightBtn).setTextColor(pageRecyclerView.resources.getColor(R.color.colorTextSub, theme))
                    itemView.findViewById<TextView>(R.id.rightBtn).setBackgroundResource(R.drawable.bg_gray_round_stroke)
                    itemView.findViewById<TextView>(R.id.rightBtn).setOnClickListener(null)
                }
                //已结束
                4 -> {
                    // An is_evaluate value of 1 marks a finished consultation that is already
                    // rated; any other value shows the left button, which leads to the rating
                    // screen.
                    if (item.is_evaluate == 1) {
                        itemView.findViewById<TextView>(R.id.leftBtn).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.rightBtn).text = "已评价"
                        itemView.findViewById<TextView>(R.id.rightBtn).setTextColor(pageRecyclerView.resources.getColor(R.color.colorTextSub, theme))
                        itemView.findViewById<TextView>(R.id.rightBtn).setBackgroundResource(R.drawable.bg_gray_round_stroke)
                        itemView.findViewById<TextView>(R.id.rightBtn).setOnClickListener(null)
                    }else {
                        itemView.findViewById<TextView>(R.id.leftBtn).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.leftBtn).setOnClickListener {
                            startActivity(Intent(this, EvaluateActivity::class.java).apply {
                                putExtra("questionId", item.id)
                                // EvaluateActivity receives the doctor id as well as the question
                                // id.
                                putExtra("doctorId", item.doctor_id)
                            })
                        }
                        itemView.findViewById<TextView>(R.id.rightBtn).text = "已结束"
                        itemView.findViewById<TextView>(R.id.rightBtn).setTextColor(pageRecyclerView.resources.getColor(R.color.colorTextSub, theme))
                        itemView.findViewById<TextView>(R.id.rightBtn).setBackgroundResource(R.drawable.bg_gray_round_stroke)
                        itemView.findViewById<TextView>(R.id.rightBtn).setOnClickListener(null)
                    }
                }
                //退款中
                5 -> {
                    itemView.findViewById<TextView>(R.id.leftBtn).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.rightBtn).text = "退款中"
                    itemView.findViewById<TextView>(R.id.rightBtn).setTextColor(pageRecyclerView.resources.getColor(R.color.colorTextSub, theme))
                    itemView.findViewById<TextView>(R.id.rightBtn).setBackgroundResource(R.drawable.bg_gray_round_stroke)
                    itemView.findViewById<TextView>(R.id.rightBtn).setOnClickListener(null)
                }
                //已取消
                6 -> {
                    itemView.findViewById<TextView>(R.id.leftBtn).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.rightBtn).text = "已取消"
                    itemView.findViewById<TextView>(R.id.rightBtn).setTextColor(pageRecyclerView.resources.getColor(R.color.colorTextWhite, theme))
                    itemView.findViewById<TextView>(R.id.rightBtn).setBackgroundResource(R.drawable.bg_gray_round)
                    itemView.findViewById<TextView>(R.id.rightBtn).setOnClickListener(null)
                }
            }
        }

        // Registers the view the list shows when it holds no rows.
        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setEmptyView(EmptyViewFactory.getNoConsultView(this))
        // The refresh callback resets page to 1 so the response replaces the list. The load-more
        // callback advances page first, and the failure path in updateQuestionList steps it back.
        pageRecyclerView.initPage(1, {
            page = 1
            updateQuestionList()
        }, {
            page++
            updateQuestionList()
        })
    }

    private fun updateQuestionList() {
        // Requests a page of 10 items; the 10 used on the next line must stay equal to this page
        // size.
        Api.getQuestionList(LoginManager.patientId(), page, 10, {
            // When the result is null the block is skipped, and the list and loading state stay as
            // they were.
            it?.let {
                // Load-more is enabled only when the server total exceeds one page; for example, a
                // total of 8 disables it.
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).setLoadMoreEnable(it.total > 10)
                // A first page ends the refresh and replaces every row, dropping pages that were
                // loaded before.
                if (page == 1) {
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
                    listQuestion.clear()
                    listQuestion.addAll(it.list)
                    findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
                } else {
                    listQuestion.addAll(it.list)
                    // Worked example with a total of 23: page 2 brings the list to 20, which is
                    // below 23, so loading stops and the list redraws; page 3 brings it to 23,
                    // which triggers onNoMore.
                    if (listQuestion.size >= it.total) {
                        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).onNoMore("")
                    } else {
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

    /**
     * EventBus runs this on the main thread, so it can touch views directly; it is called only
     * while this activity is registered with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        when (msg.what) {
            // reload the question list from the first page
            Msg.MSG_CONSULT_STATE_CHANGE -> {
                // Setting page to 1 before the call makes the response take the replace path, so
                // every status shown is refreshed from the server.
                page = 1
                updateQuestionList()
            }
        }
    }
}
