package com.bratalor.service

import android.app.Application
import android.os.Looper
import com.bratalor.app.entry.request.AddDocumentBody
import com.bratalor.app.entry.request.ArticleCommentBody
import com.bratalor.app.entry.request.ArticleLikeCollectBody
import com.bratalor.app.entry.request.ArticlePayMoreBody
import com.bratalor.app.entry.request.CancelQuestionBody
import com.bratalor.app.entry.request.CircleBody
import com.bratalor.app.entry.request.CircleLikeBody
import com.bratalor.app.entry.request.ConsultPayBody
import com.bratalor.app.entry.request.ConversationBody
import com.bratalor.app.entry.request.CreateOrderBody
import com.bratalor.app.entry.request.DeletePostsBody
import com.bratalor.app.entry.request.EvaluationBody
import com.bratalor.app.entry.request.GetIntegralBody
import com.bratalor.app.entry.request.InviteCodeEntry
import com.bratalor.app.entry.request.ModifyPatientBody
import com.bratalor.app.entry.request.PayBody
import com.bratalor.app.entry.request.PhoneBody
import com.bratalor.app.entry.request.PhoneLoginBody
import com.bratalor.app.entry.request.PostsBody
import com.bratalor.app.entry.request.PostsCommentBody
import com.bratalor.app.entry.request.QuestionBody
import com.bratalor.app.entry.PostsContentEntry
import com.bratalor.app.http.Api
import com.jallarix.common.http.CustomException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The service stand-in, driven through the app's own Api calls. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StandInServiceTest {
    private lateinit var host: String

    @Before
    fun setUp() {
        host = StandInService.start()
        StandInService.reset()
    }

    private fun <T> call(start: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        start { result = it }
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result!!
    }

    private fun login(phone: String): Int {
        call<Boolean> { Api.sendMsgCode(PhoneBody(phone), it) }
        return call<com.bratalor.app.entry.LoginResultEntry> { Api.login(PhoneLoginBody(StandInService.smsCode(phone)!!, phone), it) }.id
    }

    private fun points(id: Int) = call<com.bratalor.app.entry.PatientDetailEntry> { Api.getPatientDetail(id, it) }.intergral

    @Test
    fun loginNeedsTheSentCodeAndCreatesThePatient() {
        call<Boolean> { Api.sendMsgCode(PhoneBody("13800000001"), it) }
        val error = call<Throwable> { Api.login(PhoneLoginBody("000000x", "13800000001"), {}, it) } as CustomException
        assertEquals("验证码错误", error.msg)
        val id = login("13800000001")
        assertEquals(50, points(id))
        call<Boolean> { Api.modifyPatient(ModifyPatientBody("北京", "1990-01-01", "", "小美", id, 2), it) }
        val patient = call<com.bratalor.app.entry.PatientDetailEntry> { Api.getPatientDetail(id, it) }
        assertEquals("小美" to 60, patient.name to patient.intergral)
    }

    @Test
    fun doctorsAreFilteredWithTeamVisitsAndReviews() {
        val list = call<com.bratalor.app.entry.ListEntry<com.bratalor.app.entry.DoctorEntry>> { Api.getDoctorList(null, "1101", null, 1, null, 1, 10, it) }
        assertEquals(listOf("王丽"), list.list.map { it.real_name })
        assertEquals(listOf("李强"), call<List<com.bratalor.app.entry.DoctorGroupEntry>> { Api.getDoctorGroupList(1, it) }.map { it.real_name })
        assertEquals("周一上午", call<List<com.bratalor.app.entry.DoctorVisitEntry>> { Api.getDoctorVisitList(1, it) }[0].visit_json[0].time)
        assertEquals(2, call<com.bratalor.app.entry.ListEntry<com.bratalor.app.entry.DoctorEvaluationEntry>> { Api.getDoctorEvaluateList(1, 1, 10, it) }.total)
        assertEquals(50, call<Int> { Api.getEvaluateRate(1, it) })
    }

    @Test
    fun questionsArePaidAnsweredEvaluatedAndCancelled() {
        val id = login("13800000002")
        val free = call<com.bratalor.app.entry.AddQuestionEntry> { Api.addQuestion(QuestionBody("头痛", 2, 30, id, "张三", 1, "怎么办", 1), it) }
        val paid = call<com.bratalor.app.entry.AddQuestionEntry> { Api.addQuestion(QuestionBody("月经不调", 1, 30, id, "张三", 2, "怎么办", 1), it) }
        assertEquals(2 to 1, free.status to paid.status)
        val wx = call<com.bratalor.app.entry.PayResultEntry<com.bratalor.app.entry.WXPayResultDataEntry>> { Api.goToWXPayConsult(ConsultPayBody(paid.id, 1), it) }
        assertEquals("50.00" to "prepay-${paid.order_sn}", wx.price to wx.payData.prepayid)
        call<Any> { Api.addConversation(ConversationBody(1, "还在吗", free.id, id), it) }
        assertEquals("还在吗", call<com.bratalor.app.entry.ListEntry<com.bratalor.app.entry.AnswerEntry>> { Api.getAnswerList(free.id, 1, 10, it) }.list[0].content)
        call<Any> { Api.addEvaluation(EvaluationBody(free.id, id, "很好", "1,3", 5), it) }
        assertEquals(listOf("专业", "回复及时"), call<com.bratalor.app.entry.EvaluationDetailEntry> { Api.getEvaluateDetailByQId(free.id, it) }.mark_name)
        call<Any> { Api.cancelQuestion(CancelQuestionBody(paid.id, id), it) }
        val list = call<com.bratalor.app.entry.ListEntry<com.bratalor.app.entry.QuestionEntry>> { Api.getQuestionList(id, 1, 10, it) }.list
        assertEquals(listOf(6 to 0, 2 to 1), list.map { it.status to it.is_evaluate })
    }

    @Test
    fun articlesAreFilteredLikedCollectedCommentedAndSold() {
        val id = login("13800000003")
        assertEquals(listOf(4, 2, 1), call<com.bratalor.app.entry.ListEntry<com.bratalor.app.entry.ArticleEntry>> { Api.getArticleList(1, 1, 10, it) }.list.map { it.id })
        val locked = call<com.bratalor.app.entry.ArticleDetailEntry> { Api.getArticleDetail(2, id, it) }
        assertEquals(0 to "", locked.is_pay to locked.content)
        val sn = call<String> { Api.getArticlePayMore(ArticlePayMoreBody(2, 3, id, "9.90", 1), it) }
        assertEquals("9.90", call<com.bratalor.app.entry.ArticlePayDetailEntry> { Api.getArticlePayDetail(id, sn, it) }.price)
        call<Boolean> { Api.articleLike(ArticleLikeCollectBody(1, id), it) }
        call<Boolean> { Api.articleCollect(ArticleLikeCollectBody(1, id), it) }
        assertEquals(com.bratalor.app.entry.LikeCollectEntry(1, 1), call<com.bratalor.app.entry.LikeCollectEntry> { Api.getLikeCollect(1, id, it) })
        assertEquals(1, call<com.bratalor.app.entry.ListEntry<com.bratalor.app.entry.ArticleCollectionEntry>> { Api.getArticleCollectionList(id, 1, 10, it) }.total)
        call<Boolean> { Api.addArticleComment(ArticleCommentBody(1, id, "谢谢", 1), it) }
        call<Boolean> { Api.addArticleComment(ArticleCommentBody(1, id, "补充", 1, 2, 0), it) } // reply to a reply: under comment 1
        val comments = call<com.bratalor.app.entry.ListEntry<com.bratalor.app.entry.ArticleCommentEntry>> { Api.getArticleCommentList(1, 1, 10, it) }
        assertEquals(3, comments.total)
        assertEquals(listOf("同感。", "补充"), comments.list.first { it.id == 1 }.children.map { it.content })
    }

    @Test
    fun signInAndPointsPaymentChangeThePatientsPoints() {
        val id = login("13800000004")
        assertTrue(call { Api.getIntegral(GetIntegralBody(id, 2), it) })
        assertEquals(false, call<Boolean> { Api.getIntegral(GetIntegralBody(id, 2), it) })
        val sign = call<com.bratalor.app.entry.SignInListEntry> { Api.getSignInDataList(id, it) }
        assertEquals(1 to 1, sign.sign_date to sign.list[0].is_sign)
        val sn = call<String> { Api.createOrder(CreateOrderBody("北京", "张三", "13800000004", 1, id, 1), it) }
        assertTrue(call { Api.goToYunBiPay(PayBody(1, sn, id, 0, 1), it) })
        assertEquals(25, points(id))
        assertEquals(1, call<com.bratalor.app.entry.OrderDetailEntry> { Api.getOrderDetail(sn, it) }.order_status)
        val again = call<String> { Api.createOrder(CreateOrderBody("北京", "张三", "13800000004", 1, id, 1), it) }
        assertEquals("孕币不足", (call<Throwable> { Api.goToYunBiPay(PayBody(1, again, id, 0, 1), {}, it) } as CustomException).msg)
        val friend = login("13800000005")
        call<Boolean> { Api.inputInviteCode(InviteCodeEntry("BR%04d".format(id), friend), it) }
        assertEquals(com.bratalor.app.entry.InvitationTotalEntry(20, 1), call<com.bratalor.app.entry.InvitationTotalEntry> { Api.getInvitationTotal(id, it) })
    }

    @Test
    fun circlesTakePostsLikesAndReplies() {
        val id = login("13800000006")
        val body = PostsBody(1, id, "我的第一帖", listOf(PostsContentEntry("你好", null, null, null, null, null)))
        call<Any> { Api.joinCircle(CircleBody(1, id), it) }
        call<Any> { Api.addPosts(body, it) }
        val posts = call<com.bratalor.app.entry.ListEntry<com.bratalor.app.entry.PostsEntry>> { Api.getPostsList(id, 1, 1, 10, null, it) }.list
        assertEquals(listOf("备孕第三个月打卡"), posts.map { it.title }) // a new post waits for review
        call<Any> { Api.zanPosts(CircleLikeBody(posts[0].id, id, 1), it) }
        assertTrue(call { Api.isZanPosts(posts[0].id, id, it) })
        call<Any> { Api.addPostsComment(PostsCommentBody(1, id, "回复", 1, 1, 0), it) }
        assertEquals(2, call<com.bratalor.app.entry.ListEntry<com.bratalor.app.entry.ChildPostsCommentEntry>> { Api.getChildPostsCommentList(1, 1, 10, it) }.total)
        val mine = call<com.bratalor.app.entry.ListEntry<com.bratalor.app.entry.PostsEntry>> { Api.getMyPostsList(id, 1, 10, it) }.list
        assertEquals(listOf("我的第一帖" to 1), mine.map { it.title to it.r_status })
        call<Any> { Api.deletePosts(DeletePostsBody(mine[0].id, id), it) }
        assertEquals(0, call<com.bratalor.app.entry.ListEntry<com.bratalor.app.entry.PostsEntry>> { Api.getMyPostsList(id, 1, 10, it) }.total)
        call<Any> { Api.quitCircle(CircleBody(1, id), it) }
        assertEquals(false, call<Boolean> { Api.isJoinedCircle(id, 1, it) })
    }

    @Test
    fun readingAMessageLowersItsCategoryBadge() {
        val id = login("13800000007").toString()
        fun badge() = call<List<com.bratalor.app.entry.MessageCategoryDistinctEntry>> { Api.getMessageCategoryList(id, "patient", it) }
            .first { it.categoryCode == "system" }.categoryBedge
        assertEquals("2", badge())
        val list = call<com.bratalor.app.entry.ListEntry<com.bratalor.app.entry.MessageEntry>> { Api.getMessageList(id, "patient", "system", success = it) }
        call<Any> { Api.readMessage(list.list[0].id, it) }
        assertEquals("1", badge())
    }

    @Test
    fun uploadedImagesAreServedAndFiledUnderTheirCycle() {
        val id = login("13800000008")
        val file = File.createTempFile("scan", ".png").apply { writeBytes(byteArrayOf(1, 2, 3, 0, -1)) }
        val url = call<List<com.bratalor.app.entry.UploadEntry>> { Api.uploadImage(file, it) }[0].url
        val served = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.bytes()
        assertEquals(listOf<Byte>(1, 2, 3, 0, -1), served.toList())
        call<Int> { Api.addDocument(AddDocumentBody("shengzhizhongxin", 32, url, id), it) }
        val docs = call<com.bratalor.app.entry.DocumentListEntry?> { Api.getDocumentList(id, "shengzhizhongxin", it) }!!
        assertEquals(listOf(0, 1, 0), docs.list.map { it.data.size })
        assertEquals(33, call<Int> { Api.getDocumentCompletion(id, it) })
    }

    @Test
    fun imSocketLogsInListsAndPushesSentMessages() {
        val id = login("13800000009")
        val client = OkHttpClient()
        fun open(): Pair<WebSocket, LinkedBlockingQueue<JSONObject>> {
            val queue = LinkedBlockingQueue<JSONObject>()
            val socket = client.newWebSocket(Request.Builder().url("$host/appim/").build(), object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) { queue.add(JSONObject(text)) }
            })
            socket.send("""{"class":"User","action":"login","data":{"userid":$id}}""")
            return socket to queue
        }
        val (socket, replies) = open()
        val (_, other) = open()
        val fd = replies.poll(5, TimeUnit.SECONDS)!!.getJSONObject("data").getInt("fd")
        other.poll(5, TimeUnit.SECONDS)
        socket.send("""{"class":"Chat","action":"sendByPatient","data":{"chat_id":$fd,"post":"你好","post_type":"text","user_id":$id}}""")
        assertEquals("send", replies.poll(5, TimeUnit.SECONDS)!!.getString("action"))
        assertEquals("push_list", other.poll(5, TimeUnit.SECONDS)!!.getString("action"))
        socket.send("""{"class":"Chat","action":"listByTheme","data":{"user_id":$id,"page":1}}""")
        val list = replies.poll(5, TimeUnit.SECONDS)!!
        assertEquals("你好", list.getJSONArray("data").getJSONObject(0).getString("post"))
        assertEquals(1, list.getJSONObject("page").getInt("index"))
    }
}
