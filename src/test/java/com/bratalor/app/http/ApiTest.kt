/*
 * Checks Api against a local MockWebServer whose address is handed to ApiClient through the
 * HOST_SETTING system property. Two queued answers are served in order. The code 0 answer reaches
 * the success callback on the main thread with its data. The code 3 answer reaches the failure
 * callback as a CustomException carrying that code and msg. The finally block clears the property
 * and stops the server even when an assertion fails.
 */
package com.bratalor.app.http

import android.app.Application
import android.os.Looper
import com.bratalor.app.entry.request.PhoneBody
import com.jallarix.common.http.ApiClient
import com.jallarix.common.http.CustomException
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiTest {

    /**
     * Polls until non-null or ten seconds have passed, idling the main looper so posted callbacks
     * run. After the deadline, result()!! throws a NullPointerException if nothing came.
     */
    private fun <T> await(result: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (result() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result()!!
    }

    @Test
    fun codeZeroDeliversDataOnMainThreadAndOtherCodesRaiseCustomException() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"code":0,"msg":"","data":true}"""))
        server.enqueue(MockResponse().setBody("""{"code":3,"msg":"验证码错误","data":null}"""))
        // Port 0 lets the system choose a free port, which server.url then reads back.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty(ApiClient.HOST_SETTING, server.url("/").toString())
        try {
            ApiClient.setToken("t1")
            var sent: Boolean? = null
            var thread: Thread? = null
            Api.sendMsgCode(PhoneBody("13800000000"), { sent = it; thread = Thread.currentThread() })
            assertTrue(await { sent })
            assertEquals(Looper.getMainLooper().thread, thread)
            // takeRequest gives the first request received. The token header comes from setToken,
            // and the body wraps the phone in a "data" object.
            val request = server.takeRequest()
            assertEquals("/user/patient/send/logincode", request.path)
            assertEquals("t1", request.getHeader("token"))
            assertEquals("""{"data":{"phone":"13800000000"}}""", request.body.readUtf8())

            var failure: Throwable? = null
            // The success callback is left empty; the failure callback is the third argument.
            Api.sendMsgCode(PhoneBody("13800000000"), {}, { failure = it })
            val error = await { failure } as CustomException
            assertEquals(3, error.code)
            assertEquals("验证码错误", error.msg)
        } finally {
            System.clearProperty(ApiClient.HOST_SETTING)
            server.shutdown()
        }
    }
}
