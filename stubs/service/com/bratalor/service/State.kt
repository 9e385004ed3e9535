/*
 * The service stand-in's state: read from seed.json at reset, changed by every write request.
 */
package com.bratalor.service

import com.bratalor.app.entry.AnswerEntry
import com.bratalor.app.entry.ArticleCategoryEntry
import com.bratalor.app.entry.DoctorDetailEntry
import com.bratalor.app.entry.DoctorEntry
import com.bratalor.app.entry.DoctorVisitEntry
import com.bratalor.app.entry.EvaluationMarkEntry
import com.bratalor.app.entry.HomePageBannerEntry
import com.bratalor.app.entry.IntegralRecordEntry
import com.bratalor.app.entry.ListEntry
import com.bratalor.app.entry.MessageEntry
import com.bratalor.app.entry.PatientDetailEntry
import com.bratalor.app.entry.PostsContentEntry
import com.bratalor.app.entry.ProductEntry
import com.bratalor.app.entry.ProvinceEntry
import com.bratalor.app.entry.TaskEntry
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Random

/** The seed file's shape. */
internal class Seed(
    val options: List<HomePageBannerEntry>,
    val areas: List<ProvinceEntry>,
    val doctors: List<SeedDoctor>,
    val evaluation_marks: List<EvaluationMarkEntry>,
    val evaluations: List<Evaluation>,
    val article_categories: List<ArticleCategoryEntry>,
    val articles: List<Article>,
    val article_comments: List<Comment>,
    val circles: List<Circle>,
    val posts: List<Post>,
    val post_comments: List<Comment>,
    val products: List<ProductEntry>,
    val tasks: List<TaskEntry>,
    val sign_in_points: List<Int>,
    val signup_points: Int,
    val message_categories: List<MessageCategory>,
    val messages: List<MessageTemplate>,
    val kefu: Kefu
)

internal class SeedDoctor(
    val id: Int, val real_name: String, val img: String, val logo: String, val level: String, val category_id: Int,
    val province_code: String, val city_code: String, val county_code: String,
    val branch_id: Int, val branch_name: String, val hospital_id: Int, val hospital_name: String,
    val position_id: Int, val position_name: String, val description: String, val good_at: String,
    val one_price: String, val more_price: String, val phone_price: String, val doctor_share_url: String,
    val team: List<Int>, val visits: List<DoctorVisitEntry>
) {
    fun detail() = DoctorDetailEntry(branch_id, branch_name, description, good_at, hospital_id, hospital_name, id, img,
        level, logo, more_price, one_price, phone_price, position_id, position_name, real_name, doctor_share_url)

    fun entry() = DoctorEntry(branch_id, branch_name, description, good_at, hospital_id, hospital_name, id, img,
        level, logo, more_price, one_price, phone_price, position_id, position_name, real_name)
}

internal class Evaluation(
    var id: Int, var doctor_id: Int, var question_id: Int, var patient_id: Int, var patient_name: String,
    var head_img: String, var star: Int, var evaluate: String, var mark_id: String, var created_at: String
)

internal class Article(
    var id: Int, var type: Int, var title: String, var sub_content: String, var content: String,
    var category_ids: String, var author_name: String, var doctor_id: Int, var org_name: String,
    var is_price: Int, var article_price: String, var size: String, var video_time: String,
    var img_cover: List<String>, var updated_at: String, var share_article_url: String,
    var zan_nums: Int, var collect_nums: Int
)

/** An article comment (article_id) or a post comment (post_id); p_id 0 is top level. */
internal class Comment(
    var id: Int, var article_id: Int, var post_id: Int, var p_id: Int, var p_patient_id: Int,
    var p_patient_name: String?, var patient_id: Int, var patient_name: String, var head_img: String?,
    var patient_img: String?, var content: String, var type: Int, var created_at: String
) {
    fun img() = head_img ?: patient_img ?: ""
}

internal class Circle(var id: Int, var name: String, var image: String, var description: String, var rownum: Int, var sort: Int)

internal class Post(
    var id: Int, var category_id: Int, var patient_id: Int, var patient_name: String, var patient_img: String,
    var title: String, var created_at: String, var zan_nums: Int, var content: List<PostsContentEntry>,
    var r_status: Int = 1 // review: 0 removed, 1 pending, 2 approved, 3 refused
)

internal class MessageCategory(val categoryCode: String, val categoryName: String, val categoryIco: String)
internal class MessageTemplate(val categoryCode: String, val title: String, val subTitle: String, val subItemDetail: String, val styleCode: String)
internal class Kefu(val id: Int, val name: String, val img: String)

internal class Patient(val id: Int, val phone: String) {
    var name = "用户" + phone.takeLast(4)
    var headImg = ""
    var address = ""
    var birth = ""
    var sex = 0
    var points = 0
    val inviteCode = "BR%04d".format(id)
    var code = ""
    var invitedBy = 0
    var invitedAt = ""
    var token = ""
    var loginTime = 0
    var unionid: String? = null
    val signDays = sortedSetOf<LocalDate>()
}

internal class Question(
    val id: Int, val orderSn: String, val patientId: Int, val doctorId: Int, val type: Int, val content: String,
    val question: String, val patientName: String, val patientAge: Int, val patientSex: Int, val imgUrls: String,
    val price: Double, var status: Int, var isEvaluate: Int, val createdAt: String
)

internal class Order(
    val sn: String, val patientId: Int, val productId: Int, val numbers: Int, val cash: Double, val points: Int,
    val createdAt: String, var status: Int = 0, var payStatus: Int = 0, var payType: Int = 0,
    var expressCompany: String = "", var expressNumber: String = ""
)

internal class ArticleOrder(val sn: String, val patientId: Int, val articleId: Int, val price: String, var paid: Boolean = false)
internal class Record(val id: Int, val patientId: Int, val categoryCode: String, val cycleId: Int, val imgUrls: String, val time: String)

internal class State(val seed: Seed, val host: String) {
    private val random = Random()
    private var nextId = 1000
    fun id() = nextId++

    val smsCodes = HashMap<String, String>()
    val patients = LinkedHashMap<Int, Patient>()
    val doctors = seed.doctors
    val evaluations = seed.evaluations.toMutableList()
    val articles = seed.articles
    val articleComments = seed.article_comments.toMutableList()
    val zans = HashSet<Pair<Int, Int>>()          // article id, patient id
    val collects = LinkedHashMap<Pair<Int, Int>, Pair<Int, String>>() // article, patient -> id, time
    val articleOrders = LinkedHashMap<String, ArticleOrder>()
    val circles = seed.circles
    val members = HashMap<Int, MutableSet<Int>>()  // circle id -> patient ids
    val posts = seed.posts.toMutableList()
    val postZans = HashSet<Pair<Int, Int>>()       // post id, patient id
    val postComments = seed.post_comments.toMutableList()
    val questions = LinkedHashMap<Int, Question>()
    val answers = HashMap<Int, MutableList<AnswerEntry>>()
    val orders = LinkedHashMap<String, Order>()
    val pointRecords = ArrayList<IntegralRecordEntry>()
    val records = ArrayList<Record>()
    val messages = ArrayList<MessageEntry>()
    val files = HashMap<String, ByteArray>()
    val views = ArrayList<Pair<Int, Int>>()        // doctor id, patient id
    val devices = ArrayList<Any>()
    val suggests = ArrayList<Any>()
    val accusations = ArrayList<Any>()
    val searches = ArrayList<Any>()

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
    fun sn(prefix: String) = prefix + System.currentTimeMillis() + (1000 + random.nextInt(9000))
    fun code() = (100000 + random.nextInt(900000)).toString()
    fun token() = java.util.UUID.randomUUID().toString().replace("-", "")

    fun patient(id: Int?): Patient = patients[id] ?: throw Refusal(401, "用户不存在")
    fun doctor(id: Int) = doctors.firstOrNull { it.id == id } ?: throw Refusal(404, "医生不存在")
    fun article(id: Int) = articles.firstOrNull { it.id == id } ?: throw Refusal(404, "文章不存在")
    fun circle(id: Int) = circles.firstOrNull { it.id == id } ?: throw Refusal(404, "圈子不存在")
    fun post(id: Int) = posts.firstOrNull { it.id == id } ?: throw Refusal(404, "帖子不存在")
    fun product(id: Int) = seed.products.firstOrNull { it.id == id } ?: throw Refusal(404, "商品不存在")
    fun question(id: Int) = questions[id] ?: throw Refusal(404, "咨询不存在")
    fun task(id: Int) = seed.tasks.firstOrNull { it.id == id } ?: throw Refusal(404, "任务不存在")

    /** A name or avatar shown for a patient: the live profile, or the seed's for seeded authors. */
    fun nameOf(id: Int, given: String) = patients[id]?.name ?: given
    fun imgOf(id: Int, given: String) = patients[id]?.headImg ?: given

    /** Creates the patient for a phone, with the sign-up points and the seeded messages. */
    fun newPatient(phone: String): Patient {
        val p = Patient(id(), phone)
        patients[p.id] = p
        addPoints(p, seed.signup_points, "注册奖励", 0)
        seed.messages.forEach { message(p.id, it.categoryCode, it.title, it.subTitle, it.subItemDetail, "", it.styleCode) }
        return p
    }

    fun message(userId: Int, category: String, title: String, subTitle: String, detail: String, link: String, style: String = "text") {
        messages.add(MessageEntry("", category, now(), "", id(), 0, link, "patient", 0, style, detail, "", title, subTitle, title, userId))
    }

    /** Adds (type 0) or spends (type 1) points and keeps the record. */
    fun addPoints(p: Patient, number: Int, name: String, taskId: Int, orderSn: String = "", type: Int = 0) {
        p.points += if (type == 0) number else -number
        pointRecords.add(IntegralRecordEntry(now(), id(), name, number, orderSn, p.id, taskId, type))
    }

    fun doneToday(p: Patient, taskId: Int): Boolean {
        val today = now().substring(0, 10)
        return pointRecords.any { it.patient_id == p.id && it.task_id == taskId && it.created_at.startsWith(today) }
    }

    /** Days signed in a row, up to today (or yesterday when today is not signed yet). */
    fun streak(p: Patient): Int {
        var day = LocalDate.now()
        if (day !in p.signDays) day = day.minusDays(1)
        var n = 0
        while (day in p.signDays) { n++; day = day.minusDays(1) }
        return n
    }

    // The app reads `code` as the patient's own code (InviteFriendActivity), so invite_code is the one entered.
    fun detail(p: Patient) = PatientDetailEntry(p.address, p.birth, "0.00", p.headImg, p.id, p.points, p.code,
        p.inviteCode, p.loginTime, p.name, p.phone, 0, p.sex, p.token, p.loginTime + 7 * 24 * 3600, streak(p))

    fun <T> page(list: List<T>, page: Int?, size: Int?): ListEntry<T> {
        if (size == null || size <= 0) return ListEntry(list, list.size)
        val from = ((page ?: 1) - 1).coerceAtLeast(0) * size
        return ListEntry(list.drop(from).take(size), list.size)
    }
}
