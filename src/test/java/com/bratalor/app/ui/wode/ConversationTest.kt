/*
 * Follows one consultation thread from creation to cancel. A question to doctor 2 is added through
 * Api.addQuestion and given one answer directly in StandInService. The thread screen must then
 * show both, reject an empty message, append a sent one and clear the input. Its subtitle opens
 * the detail page, whose cancel button, after the confirm dialog, must set the question's status
 * to 6.
 */
package com.bratalor.app.ui.wode

import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.service.Host.next
import com.bratalor.service.Host.settle
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.entry.AnswerEntry
import com.bratalor.app.entry.request.QuestionBody
import com.bratalor.app.http.Api
import com.bratalor.service.StandInService
import com.jallarix.common.widget.SwipePageRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The consultation thread, its detail and cancel. */
@RunWith(RobolectricTestRunner::class)
class ConversationTest {

    @Test
    fun threadLoadsSendsAndItsDetailCancels() {
        val patient = signIn()
        // a question to the free doctor 2, already answered once
        var asked: Int? = null
        // The new question's id is captured from the callback, and it stays null until the service
        // answers.
        Api.addQuestion(QuestionBody("备孕一年", 2, 30, patient.id, "张三", 2, "能否怀孕？", 1, null), { asked = it?.id })
        val id = await { asked }
        // The answer is written straight into the service's map under the question id, replacing
        // any list already there.
        StandInService.state.answers[id] = mutableListOf(AnswerEntry(1, "建议先做检查", "2024-01-02", "", 0, 2, 2, 900, 0))

        val thread = launch(ConversationActivity::class.java) { putExtra("questionId", id) }
        val list = thread.findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView)
        // The question's title and body are shown joined by a newline.
        await { texts(thread).takeIf { "建议先做检查" in it && "能否怀孕？\n备孕一年" in it } }
        assertTrue("李强" in texts(thread))

        val input = thread.findViewById<EditText>(R.id.inputText)
        thread.findViewById<View>(R.id.addPosts).performClick()
        assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast())
        input.setText("检查结果正常")
        thread.findViewById<View>(R.id.addPosts).performClick()
        // The question, the answer and the new post make three rows.
        await { list.adapter.itemCount.takeIf { it == 3 } }
        settle(100)
        assertTrue("检查结果正常" in texts(thread))
        // A successful send empties the input.
        assertEquals("", input.text.toString())

        thread.findViewById<View>(R.id.toolbarSubtitle).performClick()
        val detail = next(thread) as ConsultDetailActivity
        val left = detail.findViewById<TextView>(R.id.leftBtn)
        // The left button reads 取消订单 only once the detail has loaded.
        await { left.text.takeIf { it == "取消订单" } }
        left.performClick()
        val confirm = await { detail.supportFragmentManager.findFragmentByTag("ConfirmDialog") as DialogFragment? }
        // settle lets the dialog create its view before ok is looked up.
        settle(100)
        confirm.view!!.findViewById<View>(R.id.ok).performClick()
        await { left.text.takeIf { it == "订单已取消" } }
        // Cancelling stores status 6, the same status the list shows as cancelled.
        assertEquals(6, StandInService.state.questions.getValue(id).status)
    }
}
