/*
 * Tests customer-service chat against the service's socket. OtherPhone opens a second OkHttp
 * WebSocket, logs in as the same patient and sends chat frames the way the app does, so text
 * reaches the chat screen as a push or as stored history. One test checks the first page, sending
 * text and an image, and showing pushed text. The other sends 25 messages and checks that the
 * newest page and then an older page load.
 */
package com.bratalor.app.ui.wode

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import com.bratalor.service.Host.app
import com.bratalor.app.JobTesting.await
import com.bratalor.app.JobTesting.launch
import com.bratalor.app.JobTesting.signIn
import com.bratalor.service.Host.texts
import com.bratalor.app.R
import com.bratalor.app.websocket.BaseReq
import com.bratalor.app.websocket.LoginReq
import com.bratalor.app.websocket.MessageReq
import com.google.gson.Gson
import com.jallarix.common.http.ApiClient
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Customer-service chat over the service's socket. */
@RunWith(RobolectricTestRunner::class)
class IMActivityTest {
    /** The patient's other phone on the service's socket, logged in; [say] sends a text as the app does. */
    private class OtherPhone(private val id: Int) {
        /**
         * OkHttp queues the login frame until the socket opens, so frames sent by say always
         * follow it.
         */
        val socket: WebSocket = OkHttpClient().newWebSocket(
            Request.Builder().url(ApiClient.url("wss://api.app.example/appim/")).build(), object : WebSocketListener() {})
            .apply { send(Gson().toJson(BaseReq("User", LoginReq(id), "login"))) }
        /**
         * Each text is wrapped as a Chat frame sent by the patient, with id as the sender.
         */
        fun say(text: String) = socket.send(Gson().toJson(BaseReq("Chat", MessageReq(0, text, "text", id), "sendByPatient")))
    }

    @Test
    fun showsTheNewestPageSendsTextAndAnImageAndShowsWhatIsPushed() {
        val other = OtherPhone(signIn().id)
        other.say("早上好")
        // Granted up front, before the image step below.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val chat = launch(IMActivity::class.java)
        await { texts(chat).takeIf { "早上好" in it } }
        val input = chat.findViewById<EditText>(R.id.inputText)
        // Send on the keyboard with an empty field only toasts.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast())
        input.setText("你好")
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        await { texts(chat).takeIf { "你好" in it } }
        other.say("在吗")
        await { texts(chat).takeIf { "在吗" in it } }
        chat.findViewById<ImageView>(R.id.moreToolsBtn).performClick()
        await { texts(chat).takeIf { "添加图片" in it } }
        tap(chat, "添加图片")
        val pick = shadowOf(chat).nextStartedActivityForResult
        // The picked file's URI is delivered as the picker's result.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("DCIM/b.jpg"))))
        // Polls until the sent image shows on the right-hand side.
        await { chat.findViewById<ImageView>(R.id.imageRight) }
        // Code 1000 closes the socket normally, so it does not linger into the next test.
        other.socket.close(1000, null)
    }

    @Test
    fun olderPagesLoadAtTheTop() {
        val other = OtherPhone(signIn().id)
        (1..25).forEach { other.say("m$it") }
        val chat = launch(IMActivity::class.java)
        val list = chat.findViewById<RecyclerView>(R.id.pageRecyclerView)
        await { texts(chat).takeIf { "m25" in it } }
        // Of the 25 sent messages, the first page binds 21 items.
        assertEquals(21, list.adapter!!.itemCount)
        // Scrolling far up reaches the top and loads the older page, which brings the count to 26.
        list.scrollBy(0, -100_000)
        await { list.adapter!!.itemCount.takeIf { it == 26 } }
        other.socket.close(1000, null)
    }
}
