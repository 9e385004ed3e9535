/*
 * Builds a chat thread from two requests: getQuestionDetail fills the fixed first row, and
 * getAnswerList pages in answers, each appended as its own section. listAnswer mirrors those
 * appended sections, so its size is how many sections to remove on a refresh. page tracks the last
 * page asked for; refresh, load-more, sending and failure all change it before or after
 * updateAnswerList runs.
 */
package com.bratalor.app.ui.wode

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.AnswerEntry
import com.bratalor.app.entry.QuestionDetailEntry
import com.bratalor.app.entry.request.ConversationBody
import com.bratalor.app.http.Api
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.widget.SwipePageRecyclerView

/**
 * 咨询会话: the question of Int extra "questionId" as the patient's first message, then the
 * doctor's answers (left) and the patient's messages (right, AnswerEntry.type 1), oldest first and
 * paged by 10; the input row sends a text message. "详情" opens ConsultDetailActivity.
 */
class ConversationActivity : PatientBaseActivity() {
    private var questionId = 0
    private var question: QuestionDetailEntry? = null
    /**
     * Holds exactly the answers that have sections after the question row, and removeLast relies
     * on this count.
     */
    private val listAnswer = mutableListOf<AnswerEntry>()
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)
        findViewById<TextView>(R.id.toolbarTitle).text = "咨询"
        findViewById<TextView>(R.id.toolbarSubtitle).text = "详情"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener { finish() }
        questionId = intent.getIntExtra("questionId", 0)
        findViewById<TextView>(R.id.toolbarSubtitle).setOnClickListener {
            startActivity(Intent(this, ConsultDetailActivity::class.java).apply {
                putExtra("questionId", questionId)
            })
        }
        findViewById<EditText>(R.id.inputText).hint = "请输入内容"
        findViewById<View>(R.id.addPosts).setOnClickListener { sendMsg() }

        // Runs alongside the first answer page. Whichever returns first, the notify redraws the
        // question row once question is set.
        Api.getQuestionDetail(questionId) {
            question = it
            findViewById<TextView>(R.id.toolbarTitle).text = it.doctor_name
            findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyDataSetChanged()
        }
        // Section 0 is the question; every answer then gets a section of its own, so that each row
        // takes the left or right layout.
        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).apply {
            addItem(1, R.layout.item_msg_text_right, listOf(1)) { v, _ ->
                question?.let {
                    v.findViewById<TextView>(R.id.textRightTime).text = it.created_at
                    v.findViewById<TextView>(R.id.textRight).text = "${it.question}\n${it.content}"
                    loadHead(LoginManager.patient?.head_img, v.findViewById(R.id.textRightHeadImage))
                }
            }
            // Refresh restarts at page 1, while load-more asks for the next page.
            initPage(1, {
                page = 1
                updateAnswerList()
            }, {
                page++
                updateAnswerList()
            })
        }
    }

    private fun updateAnswerList() {
        Api.getAnswerList(questionId, page, 10, {
            val rv = findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
            // Load-more is allowed only when the total exceeds one page of 10, so a total of 10
            // keeps it off.
            rv.setLoadMoreEnable(it.total > 10)
            if (page == 1) {
                rv.complete()
                // On page 1 the old answer sections are dropped first, so a refresh replaces the
                // thread instead of appending duplicates. The question section stays, because only
                // listAnswer.size sections are removed.
                rv.removeLast(listAnswer.size)
                listAnswer.clear()
            }
            for (answer in it.list) {
                listAnswer.add(answer)
                // Each binder closes over its own answer, so the binder's list arguments are not
                // read.
                if (answer.type == 1) {
                    rv.addItem(1, R.layout.item_msg_text_right, listOf(answer)) { v, _ ->
                        v.findViewById<TextView>(R.id.textRightTime).text = answer.created_at
                        v.findViewById<TextView>(R.id.textRight).text = answer.content
                        loadHead(answer.head_img, v.findViewById(R.id.textRightHeadImage))
                    }
                } else {
                    rv.addItem(1, R.layout.item_msg_text_left, listOf(answer)) { v, _ ->
                        v.findViewById<TextView>(R.id.textLeftTime).text = answer.created_at
                        v.findViewById<TextView>(R.id.textLeft).text = answer.content
                        loadHead(answer.head_img, v.findViewById(R.id.textLeftHeadImage))
                    }
                }
            }
            // With a total of 25, page 2 brings the count to 20, which is still short, so loading
            // just stops. Page 3 reaches 25 and onNoMore fires. Page 1 never calls onNoMore.
            if (page > 1 && listAnswer.size >= it.total) rv.onNoMore("") else rv.stopLoadingMore()
            rv.notifyDataSetChanged()
        }, {
            // A failed request ends the refresh or load-more; the failed page is asked for again.
            if (page > 1) page--
            findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).complete()
        })
    }

    /**
     * Crops every head image to a circle and shows a placeholder while it loads.
     */
    private fun loadHead(url: String?, image: ImageView) {
        Glide.with(this).load(url).placeholder(R.mipmap.ic_gr_mrentx)
            .apply(RequestOptions.bitmapTransform(CircleCrop())).into(image)
    }

    /**
     * Sends the typed text (answer_type 1, text); on success the input is cleared and the thread
     * reloads from page 1.
     */
    private fun sendMsg() {
        val inputText = findViewById<EditText>(R.id.inputText)
        // Input that is only whitespace counts as empty and sends nothing.
        if (inputText.text.trim().isEmpty()) {
            ToastUtil.showToast(this, "不能发送空消息")
            return
        }
        // The text is sent untrimmed, as typed.
        Api.addConversation(ConversationBody(1, inputText.text.toString(), questionId, LoginManager.patientId())) {
            inputText.setText("")
            // Reloading from page 1 rebuilds the whole thread, so the new message appears in
            // server order.
            page = 1
            updateAnswerList()
        }
    }
}
