/*
 * The service stand-in's REST endpoints: one route per ApiService path and method, each computed
 * from the State and changing it on writes.
 */
package com.bratalor.service

import com.bratalor.app.entry.ALiPayResultDataEntry
import com.bratalor.app.entry.AddQuestionEntry
import com.bratalor.app.entry.AnswerEntry
import com.bratalor.app.entry.ArticleCollectionEntry
import com.bratalor.app.entry.ArticleCommentDetailEntry
import com.bratalor.app.entry.ArticleCommentEntry
import com.bratalor.app.entry.ArticleDetailEntry
import com.bratalor.app.entry.ArticleEntry
import com.bratalor.app.entry.ArticlePayDetailEntry
import com.bratalor.app.entry.ChildArticleCommentEntry
import com.bratalor.app.entry.ChildPostsCommentEntry
import com.bratalor.app.entry.CircleDetailEntry
import com.bratalor.app.entry.DoctorEvaluationEntry
import com.bratalor.app.entry.DoctorGroupEntry
import com.bratalor.app.entry.DocumentEntry
import com.bratalor.app.entry.DocumentListEntry
import com.bratalor.app.entry.EvaluationDetailEntry
import com.bratalor.app.entry.InvitationEntry
import com.bratalor.app.entry.InvitationTotalEntry
import com.bratalor.app.entry.LikeCollectEntry
import com.bratalor.app.entry.LoginResultEntry
import com.bratalor.app.entry.MessageCategoryDistinctEntry
import com.bratalor.app.entry.MyCicleEntry
import com.bratalor.app.entry.OrderDetailEntry
import com.bratalor.app.entry.OrderEntry
import com.bratalor.app.entry.PayResultEntry
import com.bratalor.app.entry.PostsCommentDetailEntry
import com.bratalor.app.entry.PostsCommentEntry
import com.bratalor.app.entry.PostsDetailEntry
import com.bratalor.app.entry.PostsEntry
import com.bratalor.app.entry.ProductDetailEntry
import com.bratalor.app.entry.QuestionDetailEntry
import com.bratalor.app.entry.QuestionEntry
import com.bratalor.app.entry.RecommendCircleEntry
import com.bratalor.app.entry.SignInDataEntry
import com.bratalor.app.entry.SignInListEntry
import com.bratalor.app.entry.UploadEntry
import com.bratalor.app.entry.WXLoginEntry
import com.bratalor.app.entry.WXPayResultDataEntry
import com.bratalor.app.entry.request.AccusationBody
import com.bratalor.app.entry.request.AddDocumentBody
import com.bratalor.app.entry.request.ArticleCommentBody
import com.bratalor.app.entry.request.ArticleLikeCollectBody
import com.bratalor.app.entry.request.ArticlePayBody
import com.bratalor.app.entry.request.ArticlePayMoreBody
import com.bratalor.app.entry.request.CancelQuestionBody
import com.bratalor.app.entry.request.CircleBody
import com.bratalor.app.entry.request.CircleLikeBody
import com.bratalor.app.entry.request.ConsultPayBody
import com.bratalor.app.entry.request.ConversationBody
import com.bratalor.app.entry.request.CreateOrderBody
import com.bratalor.app.entry.request.DeletePostsBody
import com.bratalor.app.entry.request.DoctorPatientBody
import com.bratalor.app.entry.request.EvaluationBody
import com.bratalor.app.entry.request.GetIntegralBody
import com.bratalor.app.entry.request.HistoryRecordBody
import com.bratalor.app.entry.request.InviteCodeEntry
import com.bratalor.app.entry.request.JPushRegisterBody
import com.bratalor.app.entry.request.ModifyPatientBody
import com.bratalor.app.entry.request.PayBody
import com.bratalor.app.entry.request.PhoneBody
import com.bratalor.app.entry.request.PhoneLoginBody
import com.bratalor.app.entry.request.PostsBody
import com.bratalor.app.entry.request.PostsCommentBody
import com.bratalor.app.entry.request.QuestionBody
import com.bratalor.app.entry.request.SuggestBody
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Builds the route table that the upload host serves. all() first empties the shared list, then
 * each group function adds its handlers in a fixed order: user, doctors, questions, articles,
 * points, circles, messages. Calling it again therefore does not pile up copies. Each handler runs
 * with State as its receiver and reads the request through Call. It either returns the value to
 * send or throws Refusal with a code and a message.
 */
internal object Routes {
    private val routes = ArrayList<Route>()
    private fun get(path: String, handler: State.(Call) -> Any) = routes.add(Route("GET", path, handler))
    private fun post(path: String, handler: State.(Call) -> Any) = routes.add(Route("POST", path, handler))
    private fun put(path: String, handler: State.(Call) -> Any) = routes.add(Route("PUT", path, handler))
    private fun delete(path: String, handler: State.(Call) -> Any) = routes.add(Route("DELETE", path, handler))

    fun all(): List<Route> {
        routes.clear()
        user(); doctors(); questions(); articles(); points(); circles(); messages()
        return routes
    }

    private fun money(value: Double) = "%.2f".format(value)

    /** Pay data for RxPay: the stand-in of the pay gateways never reports a payment as made. */
    private fun State.payResult(pay: Int, sn: String, patientId: Int, price: String, articleId: Int = 0): Any {
        val nonce = token().take(16)
        val stamp = (System.currentTimeMillis() / 1000).toString()
        return when (pay) {
            // The sign here is Integer.toHexString of the Java String hashCode of sn, nonce and
            // stamp joined together, with no key. WeChat Pay instead signs app pay parameters with
            // MD5 or HMAC-SHA256 over the sorted fields and the merchant key. It also issues a
            // prepay id only from its own unified order call. So the WeChat SDK has no real order
            // to pay with these values.
            1 -> PayResultEntry(articleId, sn, patientId, pay, price, WXPayResultDataEntry("Sign=WXPay", "wx-stand-in",
                nonce, "stand-in", "prepay-$sn", Integer.toHexString("$sn$nonce$stamp".hashCode()), stamp))
            // Alipay's app pay order string carries app_id, method, biz_content and an RSA2 sign
            // made with the merchant's private key. This string holds only out_trade_no,
            // total_amount, nonce and timestamp, with no sign, so the Alipay SDK cannot complete a
            // payment with it.
            2 -> PayResultEntry(articleId, sn, patientId, pay, price,
                ALiPayResultDataEntry("out_trade_no=$sn&total_amount=$price&nonce=$nonce&timestamp=$stamp"))
            else -> throw Refusal(1, "不支持的支付方式")
        }
    }

    private fun user() {
        post("user/patient/send/logincode") { c ->
            val phone = c.body(PhoneBody::class.java).phone
            if (!Regex("1\\d{10}").matches(phone)) throw Refusal(1, "手机号格式错误")
            val code = code()
            smsCodes[phone] = code
            println("SMS code for $phone: $code")
            true
        }
        post("user/patient/login") { c ->
            val body = c.body(PhoneLoginBody::class.java)
            if (smsCodes[body.phone] == null || smsCodes[body.phone] != body.code) throw Refusal(1, "验证码错误")
            smsCodes.remove(body.phone)
            val p = patients.values.firstOrNull { it.phone == body.phone } ?: newPatient(body.phone)
            if (body.unionid != null) p.unionid = body.unionid
            p.token = token()
            p.loginTime = (System.currentTimeMillis() / 1000).toInt()
            LoginResultEntry(p.headImg, p.id, p.name, p.phone, p.token)
        }
        get("user/patient/wechat/login") { c ->
            // Stand-in for WeChat sign-in: the code names the WeChat user; a phone bound to it logs in.
            // The unionid comes back only while no phone is bound (the app then asks for one).
            val unionid = "wx-" + (c.q("code") ?: throw Refusal(1, "授权失败"))
            val p = patients.values.firstOrNull { it.unionid == unionid }
            if (p == null) WXLoginEntry(null, null, null, null, unionid, null)
            else {
                p.token = token()
                WXLoginEntry(p.headImg, p.id, p.name, p.phone, null, p.token)
            }
        }
        get("user/patient/patients/{id}") { c -> detail(patient(c.pathInt())) }
        put("user/patient/patients") { c ->
            val body = c.body(ModifyPatientBody::class.java)
            val p = patient(body.patient_id)
            p.address = body.address; p.birth = body.birth; p.headImg = body.head_img; p.name = body.name; p.sex = body.sex
            if (!doneToday(p, 1) && pointRecords.none { it.patient_id == p.id && it.task_id == 1 }) addPoints(p, task(1).number, task(1).name, 1)
            true
        }
        get("user/patient/options") { c -> seed.options.filter { it.type == c.q("type") } }
        get("user/patient/area") { seed.areas }
        post("user/patient/suggests") { c -> suggests.add(c.body(SuggestBody::class.java)) }
        post("user/patient/accusations") { c -> accusations.add(c.body(AccusationBody::class.java)) }
        post("user/patient/historys") { c -> searches.add(c.body(HistoryRecordBody::class.java)) }
        get("user/patient/records/completion") { c ->
            val cycles = seed.options.filter { it.type == "patient_cycle" }
            val done = cycles.count { cy -> records.any { it.patientId == c.int("patient_id") && it.cycleId == cy.id } }
            if (cycles.isEmpty()) 0 else done * 100 / cycles.size
        }
        get("user/patient/records") { c ->
            val code = c.q("category_code") ?: ""
            val mine = records.filter { it.patientId == c.int("patient_id") && it.categoryCode == code }
            fun entry(r: Record) = DocumentEntry(emptyList(), null, 0, r.id, r.imgUrls, r.time)
            if (code == "shengzhizhongxin") DocumentListEntry(code, seed.options.filter { it.type == "patient_cycle" }.map { cy ->
                DocumentEntry(mine.filter { it.cycleId == cy.id }.map(::entry), cy.name, 0, cy.id, "", "")
            })
            else DocumentListEntry(code, mine.map(::entry))
        }
        post("user/patient/records") { c ->
            val body = c.body(AddDocumentBody::class.java)
            patient(body.patient_id)
            val r = Record(id(), body.patient_id, body.category_code, body.cycle_id, body.img_urls, now())
            records.add(r)
            r.id
        }
        post("apifunc/upload/app") { c ->
            val start = System.nanoTime()
            val (name, bytes) = Multipart.file(c.bytes, c.contentType, "upfile") ?: throw Refusal(1, "未收到文件")
            val key = "${id()}-" + name.replace(Regex("[^A-Za-z0-9._-]"), "_")
            files[key] = bytes
            listOf(UploadEntry((System.nanoTime() - start) / 1e9, bytes.size, "$host/files/$key"))
        }
        post("msgCenter/devices") { c -> devices.add(c.raw(JPushRegisterBody::class.java)); devices.size }
    }

    private fun doctors() {
        get("user/patient/doctors") { c ->
            val search = c.q("search")
            page(doctors.filter { d ->
                (c.q("province_code") == null || d.province_code == c.q("province_code")) &&
                    (c.q("city_code") == null || d.city_code == c.q("city_code")) &&
                    (c.q("county_code") == null || d.county_code == c.q("county_code")) &&
                    (c.int("category_id") == null || d.category_id == c.int("category_id")) &&
                    (search == null || listOf(d.real_name, d.hospital_name, d.branch_name, d.good_at).any { it.contains(search) })
            }.map { it.entry() }, c.int("page"), c.int("size"))
        }
        get("user/patient/doctors/{id}") { c -> doctor(c.pathInt()).detail() }
        get("user/patient/visits") { c -> doctor(c.int("doctor_id") ?: 0).visits.map { it.copy(doctor_id = c.int("doctor_id")!!) } }
        get("user/patient/teamdoctor") { c ->
            doctor(c.int("doctor_id") ?: 0).team.map { doctor(it) }.map { DoctorGroupEntry(it.branch_name, it.id, it.img, it.real_name) }
        }
        post("user/patient/views") { c -> views.add(c.body(DoctorPatientBody::class.java).let { it.doctor_id to it.patient_id }) }
        get("question/patient/evaluates") { c ->
            page(evaluations.filter { it.doctor_id == c.int("doctor_id") }.sortedByDescending { it.id }.map {
                DoctorEvaluationEntry(it.created_at, it.evaluate, imgOf(it.patient_id, it.head_img), it.id, it.patient_id, nameOf(it.patient_id, it.patient_name), it.star)
            }, c.int("page"), c.int("size"))
        }
        get("question/patient/evaluates/ratio/{id}") { c ->
            val all = evaluations.filter { it.doctor_id == c.pathInt() }
            if (all.isEmpty()) 100 else all.count { it.star >= 4 } * 100 / all.size
        }
        get("question/patient/evaluates/option/mark") { seed.evaluation_marks }
        fun State.evaluation(e: Evaluation) = EvaluationDetailEntry(e.evaluate, e.id, e.mark_id,
            e.mark_id.split(",").mapNotNull { id -> seed.evaluation_marks.firstOrNull { it.id.toString() == id.trim() }?.name },
            e.patient_id, imgOf(e.patient_id, e.head_img), nameOf(e.patient_id, e.patient_name), e.question_id, e.star)
        get("question/patient/evaluates/qid/{id}") { c ->
            evaluation(evaluations.firstOrNull { it.question_id == c.pathInt() } ?: throw Refusal(404, "暂无评价"))
        }
        get("question/patient/evaluates/{id}") { c ->
            evaluation(evaluations.firstOrNull { it.id == c.pathInt() } ?: throw Refusal(404, "暂无评价"))
        }
        post("question/patient/evaluates") { c ->
            val body = c.body(EvaluationBody::class.java)
            val q = question(body.question_id)
            val p = patient(body.patient_id)
            if (q.patientId != p.id) throw Refusal(403, "无权评价")
            if (q.isEvaluate == 1) throw Refusal(1, "已评价")
            evaluations.add(Evaluation(id(), q.doctorId, q.id, p.id, p.name, p.headImg, body.star, body.evaluate, body.mark_id, now()))
            q.isEvaluate = 1
            true
        }
    }

    private fun questions() {
        fun State.entry(q: Question): QuestionEntry {
            val d = doctor(q.doctorId)
            return QuestionEntry(d.branch_id, d.branch_name, d.id, d.img, d.real_name, d.hospital_id, d.hospital_name, q.id,
                q.isEvaluate, q.patientName, d.position_id, d.position_name, money(q.price), q.question, q.status, q.createdAt)
        }
        get("question/patient/masters") { c ->
            page(questions.values.filter { it.patientId == c.int("patient_id") }.sortedByDescending { it.id }.map { entry(it) },
                c.int("page"), c.int("size"))
        }
        post("question/patient/masters") { c ->
            val body = c.body(QuestionBody::class.java)
            patient(body.patient_id)
            val d = doctor(body.doctor_id)
            val price = when (body.type) { 1 -> d.one_price; 2 -> d.more_price; else -> d.phone_price }.toDouble()
            val q = Question(id(), sn("Q"), body.patient_id, d.id, body.type, body.content, body.question, body.patient_name,
                body.patient_age, body.patient_sex, body.img_urls ?: "", price, if (price == 0.0) 2 else 1, 0, now())
            questions[q.id] = q
            message(q.patientId, "service_tips", "咨询已提交", d.real_name, q.content, "${q.id}")
            AddQuestionEntry(q.id, q.orderSn, q.status)
        }
        put("question/patient/masters/cancle") { c ->
            val body = c.body(CancelQuestionBody::class.java)
            val q = question(body.id)
            if (q.patientId != body.patient_id) throw Refusal(403, "无权操作")
            q.status = when (q.status) { 1 -> 6; 2 -> if (q.price == 0.0) 6 else 5; else -> throw Refusal(1, "当前状态不可取消") }
            true
        }
        put("question/patient/masters") { c ->
            val body = c.body(ConsultPayBody::class.java)
            val q = question(body.id)
            if (q.status != 1 && !(q.status == 2 && q.price == 0.0)) throw Refusal(1, "订单状态异常")
            if (q.price == 0.0) {
                q.status = 2
                PayResultEntry(0, q.orderSn, q.patientId, body.pay_type, money(q.price), true)
            } else payResult(body.pay_type, q.orderSn, q.patientId, money(q.price))
        }
        get("question/patient/masters/{id}") { c ->
            val q = question(c.pathInt())
            val d = doctor(q.doctorId)
            val p = patient(q.patientId)
            QuestionDetailEntry("", d.branch_id, d.branch_name, q.content, q.createdAt, d.id, d.img, d.real_name, d.hospital_id,
                d.hospital_name, q.id, q.imgUrls, q.isEvaluate, q.orderSn, q.patientAge, q.patientName, p.phone, q.patientSex,
                d.position_id, d.position_name, q.price, q.question, q.status, q.type)
        }
        get("question/patient/answers") { c ->
            val q = question(c.int("id") ?: 0)
            page(answers[q.id].orEmpty(), c.int("page"), c.int("size"))
        }
        post("question/patient/answers") { c ->
            val body = c.body(ConversationBody::class.java)
            val q = question(body.id)
            val p = patient(body.patient_id)
            if (q.status != 2 && q.status != 3) throw Refusal(1, "当前咨询不可发送")
            answers.getOrPut(q.id) { ArrayList() }.add(AnswerEntry(body.answer_type, body.content, now(), p.headImg, p.id, 1,
                q.doctorId, id(), body.voice_time ?: 0))
            true
        }
    }

    private fun articles() {
        fun State.entry(a: Article) = ArticleEntry(a.article_price, a.author_name, a.collect_nums, a.doctor_id, a.id, a.img_cover,
            a.is_price, a.sub_content, a.title, a.type, a.zan_nums, a.id, a.video_time)
        fun State.paid(a: Article, patientId: Int?) = a.is_price == 0 || articleOrders.values.any { it.articleId == a.id && it.patientId == patientId && it.paid }
        fun inCategory(a: Article, id: Int?, categories: List<com.bratalor.app.entry.ArticleCategoryEntry>): Boolean {
            if (id == null) return true
            val ids = a.category_ids.split(",").map { it.trim() }
            val category = categories.firstOrNull { it.id == id }
            return id.toString() in ids || category?.children.orEmpty().any { it.id.toString() in ids }
        }
        get("article/patient/article/category") { seed.article_categories }
        get("article/patient/article/list") { c ->
            page(articles.filter { inCategory(it, c.int("category_id"), seed.article_categories) }.sortedByDescending { it.updated_at }
                .map { entry(it) }, c.int("page"), c.int("size"))
        }
        get("article/patient/article/home") { page(articles.sortedByDescending { it.zan_nums + it.collect_nums }.map { entry(it) }, 1, 10) }
        get("article/patient/article/recommend") { c ->
            val ids = (c.q("category_str_ids") ?: "").split(",").map { it.trim() }.toSet()
            val list = articles.filter { a ->
                a.id != c.int("article_id") && a.type == c.int("type") && a.category_ids.split(",").any { it.trim() in ids }
            }
            page(list.map { entry(it) }, 1, 10)
        }
        get("article/patient/article/search") { c ->
            val word = c.q("search") ?: ""
            page(articles.filter { it.title.contains(word) || it.sub_content.contains(word) || it.author_name.contains(word) }
                .map { entry(it) }, c.int("page"), c.int("size"))
        }
        get("article/patient/article/info") { c ->
            val a = article(c.int("article_id") ?: 0)
            val paid = paid(a, c.int("patient_id"))
            // A video's address is given unpaid too: the app plays its preview and stops it there.
            ArticleDetailEntry(a.author_name, a.category_ids, if (paid || a.type == 2) a.content else "", a.sub_content, a.doctor_id, a.id,
                if (paid) 1 else 0, a.is_price, a.org_name, a.size, a.title, a.type, a.updated_at, a.article_price, a.img_cover, a.share_article_url)
        }
        get("article/patient/getzancollect") { c ->
            val key = (c.int("article_id") ?: 0) to (c.int("patient_id") ?: 0)
            LikeCollectEntry(if (key in collects) 1 else 0, if (key in zans) 1 else 0)
        }
        fun State.likeBody(c: Call): Pair<Article, Int> {
            val body = c.body(ArticleLikeCollectBody::class.java)
            return article(body.article_id) to patient(body.patient_id).id
        }
        post("article/patient/zans") { c ->
            val (a, p) = likeBody(c)
            if (zans.add(a.id to p)) a.zan_nums++
            true
        }
        delete("article/patient/zans") { c ->
            val (a, p) = likeBody(c)
            if (zans.remove(a.id to p)) a.zan_nums--
            true
        }
        post("article/patient/collects") { c ->
            val (a, p) = likeBody(c)
            if ((a.id to p) !in collects) { collects[a.id to p] = id() to now(); a.collect_nums++ }
            true
        }
        delete("article/patient/collects") { c ->
            val (a, p) = likeBody(c)
            if (collects.remove(a.id to p) != null) a.collect_nums--
            true
        }
        get("article/patient/collects") { c ->
            page(collects.entries.filter { it.key.second == c.int("patient_id") }.reversed().map { (key, value) ->
                val a = article(key.first)
                ArticleCollectionEntry(a.id, value.first, a.img_cover, key.second, a.sub_content, a.title, a.type, value.second)
            }, c.int("page"), c.int("size"))
        }
        get("article/patient/mypay") { c ->
            page(articleOrders.values.filter { it.patientId == c.int("patient_id") && it.paid }.reversed().map { o ->
                val a = article(o.articleId)
                ArticleCollectionEntry(a.id, 0, a.img_cover, o.patientId, a.sub_content, a.title, a.type, a.updated_at)
            }, c.int("page"), c.int("size"))
        }
        post("article/patient/pays") { c ->
            val body = c.body(ArticlePayMoreBody::class.java)
            val a = article(body.article_id)
            patient(body.patient_id)
            if (paid(a, body.patient_id)) throw Refusal(1, "已购买")
            val o = ArticleOrder(sn("A"), body.patient_id, a.id, a.article_price)
            articleOrders[o.sn] = o
            o.sn
        }
        get("article/patient/pays") { c ->
            val o = articleOrders[c.q("order_sn")]?.takeIf { it.patientId == c.int("patient_id") } ?: throw Refusal(404, "订单不存在")
            val a = article(o.articleId)
            ArticlePayDetailEntry(a.img_cover.firstOrNull() ?: "", a.title, o.sn, o.price, a.sub_content, a.title)
        }
        put("article/patient/pays") { c ->
            val body = c.body(ArticlePayBody::class.java)
            val o = articleOrders[body.order_sn] ?: throw Refusal(404, "订单不存在")
            if (o.paid) throw Refusal(1, "已支付")
            payResult(body.pay_type, o.sn, o.patientId, o.price, o.articleId)
        }
        fun State.child(r: Comment) = ChildArticleCommentEntry(r.content, r.created_at, imgOf(r.patient_id, r.img()), r.id,
            r.p_patient_id, if (r.p_patient_id == 0) r.p_patient_name ?: "" else nameOf(r.p_patient_id, r.p_patient_name ?: ""),
            r.patient_id, nameOf(r.patient_id, r.patient_name))
        get("article/patient/commentsv1") { c ->
            page(articleComments.filter { it.article_id == c.int("article_id") && it.p_id == 0 }.sortedByDescending { it.id }.map { m ->
                val replies = articleComments.filter { it.p_id == m.id }
                ArticleCommentEntry(replies.take(2).map { child(it) }, m.content, m.created_at, imgOf(m.patient_id, m.img()), m.id,
                    if (replies.size > 2) 1 else 0, 0, m.patient_id, nameOf(m.patient_id, m.patient_name), m.type)
            }, c.int("page"), c.int("size"))
        }
        get("article/patient/commentsv2") { c ->
            page(articleComments.filter { it.p_id == c.int("id") }.map { child(it) }, c.int("page"), c.int("size"))
        }
        get("article/patient/comments/{id}") { c ->
            val m = articleComments.firstOrNull { it.id == c.pathInt() } ?: throw Refusal(404, "评论不存在")
            ArticleCommentDetailEntry(m.content, m.created_at, m.id, m.p_patient_id, nameOf(m.p_patient_id, m.p_patient_name ?: ""),
                m.patient_id, nameOf(m.patient_id, m.patient_name), imgOf(m.patient_id, m.img()))
        }
        post("article/patient/comments") { c ->
            val body = c.body(ArticleCommentBody::class.java)
            val a = article(body.article_id)
            val p = patient(body.patient_id)
            if (body.content.isBlank()) throw Refusal(1, "评论内容不能为空")
            val parent = body.p_id?.takeIf { it != 0 }?.let { id -> articleComments.firstOrNull { it.id == id } ?: throw Refusal(404, "评论不存在") }
            // A reply to a reply hangs under the top-level comment.
            val top = parent?.let { if (it.p_id == 0) it.id else it.p_id } ?: 0
            val to = body.p_patient_id ?: 0
            articleComments.add(Comment(id(), a.id, 0, top, to, nameOf(to, ""), p.id, p.name, p.headImg, null, body.content, body.type, now()))
            true
        }
    }

    private fun points() {
        get("intergral/patient/tasks") { c ->
            val p = patient(c.int("patient_id"))
            seed.tasks.filter { it.type == c.int("type") }.map { t ->
                val done = when (t.id) {
                    1 -> pointRecords.any { it.patient_id == p.id && it.task_id == 1 }
                    3 -> false
                    6 -> p.code.isNotEmpty()
                    else -> doneToday(p, t.id)
                }
                t.copy(is_finish = if (done) 1 else 0)
            }
        }
        get("intergral/patient/tasks/{id}") { c ->
            task(c.pathInt()).let { com.bratalor.app.entry.TaskDetailEntry(it.draw_type, it.id, it.name, it.number, it.type, it.url) }
        }
        get("intergral/patient/sign") { c ->
            val p = patient(c.int("patient_id"))
            val s = streak(p)
            val last = if (LocalDate.now() in p.signDays) LocalDate.now() else LocalDate.now().minusDays(1)
            val start = if (s == 0) LocalDate.now() else last.minusDays(((s - 1) % 7).toLong())
            val points = seed.sign_in_points
            SignInListEntry((0 until 7).map { i ->
                val day = start.plusDays(i.toLong())
                SignInDataEntry(day.format(DateTimeFormatter.ofPattern("MM.dd")), points[i % points.size], if (day in p.signDays) 1 else 0)
            }, s)
        }
        post("intergral/patient/records") { c ->
            val body = c.body(GetIntegralBody::class.java)
            val p = patient(body.patient_id)
            val t = task(body.task_id)
            when (t.id) {
                2 -> {
                    if (LocalDate.now() in p.signDays) return@post false
                    val day = streak(p) % 7
                    p.signDays.add(LocalDate.now())
                    addPoints(p, seed.sign_in_points[day % seed.sign_in_points.size], t.name, t.id)
                    true
                }
                1, 3, 6 -> false // given by the profile, an invitation or an invite code, not on request
                else -> if (doneToday(p, t.id)) false else { addPoints(p, t.number, t.name, t.id); true }
            }
        }
        get("intergral/patient/records") { c ->
            // type 0 asks for the gains (收入), 1 for the spending (支出).
            page(pointRecords.filter { it.patient_id == c.int("patient_id") && it.type == c.int("type") }.reversed(), c.int("page"), c.int("size"))
        }
        put("user/patient/invitation") { c ->
            val body = c.body(InviteCodeEntry::class.java)
            val p = patient(body.patient_id)
            if (p.code.isNotEmpty()) throw Refusal(1, "已填写过邀请码")
            val inviter = patients.values.firstOrNull { it.inviteCode.equals(body.invite_code.trim(), true) && it.id != p.id }
                ?: throw Refusal(1, "邀请码无效")
            p.code = inviter.inviteCode; p.invitedBy = inviter.id; p.invitedAt = now()
            addPoints(p, task(6).number, task(6).name, 6)
            addPoints(inviter, task(3).number, task(3).name, 3)
            true
        }
        get("intergral/patient/invitation") { c ->
            page(patients.values.filter { it.invitedBy == c.int("patient_id") }.reversed()
                .map { InvitationEntry(it.invitedAt, it.headImg, it.id, it.name) }, c.int("page"), c.int("size"))
        }
        get("intergral/patient/invitation/total") { c ->
            val id = c.int("patient_id")
            InvitationTotalEntry(pointRecords.filter { it.patient_id == id && it.task_id == 3 }.sumOf { it.intergral_number },
                patients.values.count { it.invitedBy == id })
        }
        get("intergral/patient/products") { c -> page(seed.products, c.int("page"), c.int("size")) }
        get("intergral/patient/products/{id}") { c ->
            product(c.pathInt()).let { ProductDetailEntry(it.cash, it.first_img, it.id, it.intergral, it.list_img.joinToString(","), it.product_name) }
        }
        get("intergral/patient/isenough") { c ->
            patient(c.int("patient_id")).points >= product(c.int("product_id") ?: 0).intergral * (c.int("product_number") ?: 1)
        }
        post("intergral/patient/orders") { c ->
            val body = c.body(CreateOrderBody::class.java)
            val p = patient(body.patient_id)
            val product = product(body.product_id)
            if (body.numbers < 1) throw Refusal(1, "数量错误")
            if (body.buyer_name.isBlank() || body.buyer_phone.isBlank() || body.buyer_address.isBlank()) throw Refusal(1, "请填写收货信息")
            val o = Order(sn("P"), p.id, product.id, body.numbers, product.cash.toDouble() * body.numbers, product.intergral * body.numbers, now())
            orders[o.sn] = o
            message(p.id, "trade", "订单已创建", product.product_name, "订单号 ${o.sn}", o.sn)
            o.sn
        }
        put("intergral/patient/orders") { c ->
            val body = c.body(PayBody::class.java)
            val o = orders[body.order_sn]?.takeIf { it.patientId == body.patient_id } ?: throw Refusal(404, "订单不存在")
            if (o.payStatus == 1) throw Refusal(1, "订单已支付")
            if (body.pay_type != 0) return@put payResult(body.pay_type, o.sn, o.patientId, money(o.cash))
            if (o.cash > 0) throw Refusal(1, "该商品需要现金支付")
            val p = patient(o.patientId)
            if (p.points < o.points) throw Refusal(1, "孕币不足")
            addPoints(p, o.points, "兑换" + product(o.productId).product_name, 0, o.sn, 1)
            o.status = 1; o.payStatus = 1; o.payType = 0
            message(p.id, "trade", "兑换成功", product(o.productId).product_name, "订单号 ${o.sn} 待发货", o.sn)
            true
        }
        get("intergral/patient/orders") { c ->
            page(orders.values.filter { it.patientId == c.int("patient_id") }.reversed().map { o ->
                val pr = product(o.productId)
                OrderEntry(money(o.cash), o.createdAt, pr.first_img, o.points, o.sn, o.status, o.payStatus, o.payType, pr.id, pr.product_name)
            }, c.int("page"), c.int("size"))
        }
        get("intergral/patient/orders/{s}") { c ->
            val o = orders[c.path[0]] ?: throw Refusal(404, "订单不存在")
            val pr = product(o.productId)
            OrderDetailEntry(money(o.cash), o.createdAt, o.expressCompany, o.expressNumber, pr.first_img, pr.intergral, o.numbers, money(o.cash), o.points, o.sn,
                o.status, o.patientId, if (o.payStatus == 1) money(o.cash) else "0.00", o.payStatus, pr.id, pr.product_name)
        }
    }

    private fun circles() {
        fun State.text(post: Post) = post.content.mapNotNull { it.content }.joinToString("\n")
        fun State.entry(post: Post, patientId: Int?) = PostsEntry(post.category_id, circle(post.category_id).name,
            postComments.count { it.post_id == post.id }, text(post), post.created_at, post.id,
            post.content.mapNotNull { it.img_urls }.joinToString(";"), post.patient_id, imgOf(post.patient_id, post.patient_img),
            nameOf(post.patient_id, post.patient_name), post.title, post.zan_nums, post.r_status)
        fun State.joined(circleId: Int, patientId: Int?) = members[circleId]?.contains(patientId) == true
        get("circle/patient/masters") { c ->
            val word = c.q("keywords")
            page(posts.filter { p ->
                p.r_status == 2 && (c.int("category_id") == null || p.category_id == c.int("category_id")) &&
                    (word == null || p.title.contains(word) || text(p).contains(word))
            }.sortedByDescending { it.id }.map { entry(it, c.int("patient_id")) }, c.int("page"), c.int("size"))
        }
        get("circle/patient/masters/patient") { c ->
            page(posts.filter { it.patient_id == c.int("patient_id") }.sortedByDescending { it.id }.map { entry(it, c.int("patient_id")) },
                c.int("page"), c.int("size"))
        }
        get("circle/patient/masters/{id}") { c ->
            val p = post(c.pathInt())
            PostsDetailEntry(p.category_id, circle(p.category_id).name, 1, postComments.count { it.post_id == p.id }, p.content,
                text(p).take(50), p.created_at, p.id, p.patient_id, imgOf(p.patient_id, p.patient_img), nameOf(p.patient_id, p.patient_name),
                p.title, p.zan_nums)
        }
        post("circle/patient/masters") { c ->
            val body = c.body(PostsBody::class.java)
            val p = patient(body.patient_id)
            circle(body.category_id)
            if (body.title.isBlank()) throw Refusal(1, "标题不能为空")
            posts.add(Post(id(), body.category_id, p.id, p.name, p.headImg, body.title, now(), 0, body.content.orEmpty(), 1))
            if (!doneToday(p, 5)) addPoints(p, task(5).number, task(5).name, 5)
            true
        }
        delete("circle/patient/masters") { c ->
            val body = c.body(DeletePostsBody::class.java)
            val p = post(body.id)
            if (p.patient_id != body.patient_id) throw Refusal(403, "只能删除自己的帖子")
            posts.remove(p)
            postComments.removeAll { it.post_id == p.id }
            true
        }
        get("circle/patient/categorys/{id}") { c ->
            circle(c.pathInt()).let { CircleDetailEntry(it.description, it.id, it.image, members[it.id]?.size ?: 0, it.name) }
        }
        get("circle/patient/categorys/recommend") { c ->
            val sorted = circles.sortedBy { it.rownum }
            val after = sorted.filter { it.rownum > (c.int("rownum") ?: 0) }
            val size = c.int("size") ?: sorted.size
            // The batch wraps round to the first circles, so "换一换" keeps cycling.
            (after + sorted).distinct().take(size).map {
                RecommendCircleEntry(it.id, it.image, if (joined(it.id, c.int("patient_id"))) 1 else 0, it.name, it.rownum, it.sort)
            }
        }
        get("circle/patient/patients/can") { c -> joined(c.int("category_id") ?: 0, c.int("patient_id")) }
        post("circle/patient/patients") { c ->
            val body = c.body(CircleBody::class.java)
            circle(body.category_id)
            members.getOrPut(body.category_id) { LinkedHashSet() }.add(patient(body.patient_id).id)
            true
        }
        put("circle/patient/patients") { c ->
            val body = c.body(CircleBody::class.java)
            members[circle(body.category_id).id]?.remove(body.patient_id)
            true
        }
        get("circle/patient/patients") { c ->
            page(circles.filter { joined(it.id, c.int("patient_id")) }.map { MyCicleEntry(it.id, it.name, it.image) }, c.int("page"), c.int("size"))
        }
        post("circle/patient/zans") { c ->
            val body = c.body(CircleLikeBody::class.java)
            val p = post(body.circle_id)
            val key = p.id to patient(body.patient_id).id
            if (body.r_status == 1) { if (postZans.add(key)) p.zan_nums++ } else if (postZans.remove(key)) p.zan_nums--
            true
        }
        get("circle/patient/zans") { c -> ((c.int("circle_id") ?: 0) to (c.int("patient_id") ?: 0)) in postZans }
        fun State.child(r: Comment) = ChildPostsCommentEntry(r.content, r.created_at, r.id, r.p_patient_id,
            if (r.p_patient_id == 0) r.p_patient_name ?: "" else nameOf(r.p_patient_id, r.p_patient_name ?: ""),
            r.patient_id, imgOf(r.patient_id, r.img()), nameOf(r.patient_id, r.patient_name))
        get("circle/patient/commentsv1") { c ->
            page(postComments.filter { it.post_id == c.int("id") && it.p_id == 0 }.sortedByDescending { it.id }.map { m ->
                PostsCommentEntry(postComments.filter { it.p_id == m.id }.take(2).map { child(it) }, m.content, m.created_at, m.id,
                    m.patient_id, imgOf(m.patient_id, m.img()), nameOf(m.patient_id, m.patient_name))
            }, c.int("page"), c.int("size"))
        }
        get("circle/patient/commentsv2") { c -> page(postComments.filter { it.p_id == c.int("id") }.map { child(it) }, c.int("page"), c.int("size")) }
        get("circle/patient/comments/{id}") { c ->
            val m = postComments.firstOrNull { it.id == c.pathInt() } ?: throw Refusal(404, "评论不存在")
            PostsCommentDetailEntry(m.content, m.created_at, m.id, m.p_patient_id, m.patient_id, imgOf(m.patient_id, m.img()), nameOf(m.patient_id, m.patient_name))
        }
        post("circle/patient/comments") { c ->
            val body = c.body(PostsCommentBody::class.java)
            val post = post(body.circle_id)
            val p = patient(body.patient_id)
            if (body.content.isBlank()) throw Refusal(1, "评论内容不能为空")
            val parent = body.p_id?.takeIf { it != 0 }?.let { id -> postComments.firstOrNull { it.id == id } ?: throw Refusal(404, "评论不存在") }
            val top = parent?.let { if (it.p_id == 0) it.id else it.p_id } ?: 0
            val to = body.p_patient_id ?: 0
            postComments.add(Comment(id(), 0, post.id, top, to, nameOf(to, parent?.patient_name ?: ""), p.id, p.name, null, p.headImg, body.content, body.type, now()))
            true
        }
    }

    private fun messages() {
        get("msgCenter/msg/category/distinct") { c ->
            val mine = messages.filter { it.userId.toString() == c.q("userId") && it.roleType == c.q("roleType") }
            seed.message_categories.map { cat ->
                val list = mine.filter { it.categoryCode == cat.categoryCode }
                val last = list.maxByOrNull { it.id }
                MessageCategoryDistinctEntry(list.count { it.isRead == 0 }.toString(), cat.categoryCode, cat.categoryIco, cat.categoryName,
                    last?.subTitle ?: "", last?.createdAt ?: "")
            }
        }
        get("msgCenter/msg/user/roleType/code") { c ->
            val list = messages.filter {
                it.userId.toString() == c.q("userId") && it.roleType == c.q("roleType") && it.categoryCode == c.q("categoryCode")
            }
            page(if (c.q("sort") == "asc") list else list.reversed(), c.int("page"), c.int("size"))
        }
        put("msgCenter/msg/isreadStatus/{id}") { c ->
            val i = messages.indexOfFirst { it.id == c.pathInt() }
            if (i < 0) throw Refusal(404, "消息不存在")
            messages[i] = messages[i].copy(isRead = 1)
            true
        }
    }
}
