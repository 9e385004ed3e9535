/*
 * Declares the patient-facing REST calls as a Retrofit interface, and Retrofit generates its
 * implementation at runtime. Every method returns an RxJava Observable of BaseEntry that wraps the
 * decoded payload. Relative paths resolve against the Retrofit base URL, and no request is sent
 * until the returned Observable is subscribed; each subscription makes its own request. Most write
 * calls wrap their payload in BodyWrapper, while query and path arguments go into the URL, and
 * Retrofit drops a null query argument instead of sending an empty value. Several endpoints are
 * shared by methods that differ only in declared response type, so the caller must pick the method
 * whose type matches the server's reply.
 */
package com.bratalor.app.http

import com.bratalor.app.entry.ALiPayResultDataEntry
import com.bratalor.app.entry.AddQuestionEntry
import com.bratalor.app.entry.AnswerEntry
import com.bratalor.app.entry.ArticleCategoryEntry
import com.bratalor.app.entry.ArticleCollectionEntry
import com.bratalor.app.entry.ArticleCommentDetailEntry
import com.bratalor.app.entry.ArticleCommentEntry
import com.bratalor.app.entry.ArticleDetailEntry
import com.bratalor.app.entry.ArticleEntry
import com.bratalor.app.entry.ArticlePayDetailEntry
import com.bratalor.app.entry.CategoryEntry
import com.bratalor.app.entry.ChildArticleCommentEntry
import com.bratalor.app.entry.ChildPostsCommentEntry
import com.bratalor.app.entry.CircleDetailEntry
import com.bratalor.app.entry.CycleEntry
import com.bratalor.app.entry.DoctorDetailEntry
import com.bratalor.app.entry.DoctorEntry
import com.bratalor.app.entry.DoctorEvaluationEntry
import com.bratalor.app.entry.DoctorGroupEntry
import com.bratalor.app.entry.DoctorVisitEntry
import com.bratalor.app.entry.DocumentListEntry
import com.bratalor.app.entry.EvaluationDetailEntry
import com.bratalor.app.entry.EvaluationMarkEntry
import com.bratalor.app.entry.HomePageBannerEntry
import com.bratalor.app.entry.IntegralRecordEntry
import com.bratalor.app.entry.InvitationEntry
import com.bratalor.app.entry.InvitationTotalEntry
import com.bratalor.app.entry.LikeCollectEntry
import com.bratalor.app.entry.ListEntry
import com.bratalor.app.entry.LoginResultEntry
import com.bratalor.app.entry.MessageCategoryDistinctEntry
import com.bratalor.app.entry.MessageEntry
import com.bratalor.app.entry.MyCicleEntry
import com.bratalor.app.entry.OrderDetailEntry
import com.bratalor.app.entry.OrderEntry
import com.bratalor.app.entry.PatientDetailEntry
import com.bratalor.app.entry.PayResultEntry
import com.bratalor.app.entry.PostsCommentDetailEntry
import com.bratalor.app.entry.PostsCommentEntry
import com.bratalor.app.entry.PostsDetailEntry
import com.bratalor.app.entry.PostsEntry
import com.bratalor.app.entry.ProductDetailEntry
import com.bratalor.app.entry.ProductEntry
import com.bratalor.app.entry.QuestionDetailEntry
import com.bratalor.app.entry.QuestionEntry
import com.bratalor.app.entry.RecommendCircleEntry
import com.bratalor.app.entry.SignInListEntry
import com.bratalor.app.entry.TaskDetailEntry
import com.bratalor.app.entry.TaskEntry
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
import com.jallarix.common.http.BaseEntry
import com.jallarix.common.http.BodyWrapper
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit.create builds the implementation, and unless eager validation is turned on, each
 * method's annotations are parsed on its first call. A malformed annotation therefore surfaces as
 * an exception at that call, not when the service is created.
 */
interface ApiService {

    @POST("user/patient/send/logincode")
    fun sendMsgCode(@Body body: BodyWrapper<PhoneBody>): Observable<BaseEntry<Boolean>>

    @POST("user/patient/login")
    fun login(@Body body: BodyWrapper<PhoneLoginBody>): Observable<BaseEntry<LoginResultEntry>>

    /**
     * The authorization code travels as a query parameter on a GET, so it becomes part of the
     * request URL.
     */
    @GET("user/patient/wechat/login")
    fun wxLogin(@Query("code") code: String): Observable<BaseEntry<WXLoginEntry>>

    /**
     * Every filter is nullable, and Retrofit omits any that is null, so passing null for a region,
     * category or search widens the query instead of matching an empty value. Results come back
     * paged inside a ListEntry according to page and size.
     */
    @GET("user/patient/doctors")
    fun getDoctorList(@Query("province_code") provinceCode: String?,
                      @Query("city_code") cityCode: String?,
                      @Query("county_code") countyCode: String?,
                      @Query("category_id") categoryId: Int?,
                      @Query("search") search: String?,
                      @Query("page") page: Int?,
                      @Query("size") size: Int?): Observable<BaseEntry<ListEntry<DoctorEntry>>>

    @GET("user/patient/doctors/{doctor_id}")
    fun getDoctorDetail(@Path("doctor_id") doctorId: Int): Observable<BaseEntry<DoctorDetailEntry>>

    /**
     * Three methods call this same options endpoint, and the type query selects which option set
     * the server sends. The reply is decoded as CategoryEntry here and as HomePageBannerEntry and
     * CycleEntry in the next two methods, so the type string must match the element type of the
     * method called.
     */
    @GET("user/patient/options")
    fun getCategoryList(@Query("type") type: String): Observable<BaseEntry<List<CategoryEntry>>>

    @GET("user/patient/options")
    fun getHomePageBannerList(@Query("type") type: String): Observable<BaseEntry<List<HomePageBannerEntry>>>

    @GET("user/patient/options")
    fun getPatientCycle(@Query("type") type: String): Observable<BaseEntry<List<CycleEntry>>>

    /**
     * patient_id is a non-null Int and is always sent; page and size are left out of the URL when
     * null.
     */
    @GET("question/patient/masters")
    fun getQuestionList(@Query("patient_id") patientId: Int,
                        @Query("page") page: Int?,
                        @Query("size") size: Int?): Observable<BaseEntry<ListEntry<QuestionEntry>>>

    @POST("question/patient/masters")
    @JvmSuppressWildcards
    fun addQuestion(@Body body: BodyWrapper<QuestionBody>): Observable<BaseEntry<AddQuestionEntry>>

    /**
     * Uses its own cancle sub-path rather than the PUT on question/patient/masters, which the
     * consult payment methods below share. The payload is untyped (Any).
     */
    @PUT("question/patient/masters/cancle")
    @JvmSuppressWildcards
    fun cancelQuestion(@Body body: BodyWrapper<CancelQuestionBody>): Observable<BaseEntry<Any>>

    @GET("question/patient/masters/{id}")
    fun getQuestionDetail(@Path("id") id: Int): Observable<BaseEntry<QuestionDetailEntry>>

    /**
     * Answers are read by question id under the generic id key, and addConversation posts to this
     * same path.
     */
    @GET("question/patient/answers")
    fun getAnswerList(@Query("id") id: Int,
                      @Query("page") page: Int?,
                      @Query("size") size: Int?): Observable<BaseEntry<ListEntry<AnswerEntry>>>

    @POST("question/patient/answers")
    @JvmSuppressWildcards
    fun addConversation(@Body body: BodyWrapper<ConversationBody>): Observable<BaseEntry<Any>>

    @GET("question/patient/evaluates")
    fun getDoctorEvaluateList(@Query("doctor_id") doctorId: Int,
                              @Query("page") page: Int?,
                              @Query("size") size: Int?): Observable<BaseEntry<ListEntry<DoctorEvaluationEntry>>>

    /**
     * Both this method and the next return an EvaluationDetailEntry, but this one is keyed by the
     * question id under the qid segment and the next by the evaluation's own id. Passing one kind
     * of id to the other method looks up an unrelated record.
     */
    @GET("question/patient/evaluates/qid/{id}")
    fun getEvaluateDetailByQId(@Path("id") id: Int): Observable<BaseEntry<EvaluationDetailEntry>>

    @GET("question/patient/evaluates/{id}")
    fun getEvaluateDetail(@Path("id") id: Int): Observable<BaseEntry<EvaluationDetailEntry>>

    @GET("question/patient/evaluates/ratio/{doctor_id}")
    fun getEvaluateRate(@Path("doctor_id") doctorId: Int): Observable<BaseEntry<Int>>

    @GET("question/patient/evaluates/option/mark")
    fun getEvaluateMarkList(): Observable<BaseEntry<List<EvaluationMarkEntry>>>

    @POST("question/patient/evaluates")
    @JvmSuppressWildcards
    fun addEvaluation(@Body body: BodyWrapper<EvaluationBody>): Observable<BaseEntry<Any>>

    /**
     * The completion value arrives as a bare Int inside BaseEntry, with no entry type around it.
     */
    @GET("user/patient/records/completion")
    fun getDocumentCompletion(@Query("patient_id") patientId: Int): Observable<BaseEntry<Int>>

    @GET("user/patient/records")
    fun getDocumentList(@Query("patient_id") patientId: Int,
                        @Query("category_code") categoryCode: String): Observable<BaseEntry<DocumentListEntry>>

    /**
     * The Int payload is decoded directly, as with getDocumentCompletion.
     */
    @POST("user/patient/records")
    @JvmSuppressWildcards
    fun addDocument(@Body body: BodyWrapper<AddDocumentBody>): Observable<BaseEntry<Int>>

    @Multipart
    @POST("https://dev.portal.example/apifunc/upload/app")
    fun uploadImage(@Part file: MultipartBody.Part): Observable<BaseEntry<List<UploadEntry>>>

    @GET("user/patient/patients/{patient_id}")
    fun getPatientDetail(@Path("patient_id") patientId: Int): Observable<BaseEntry<PatientDetailEntry>>

    /**
     * Updates through the collection path with no id in the URL, so nothing in the URL identifies
     * which patient changes; getPatientDetail reads the record by path id.
     */
    @PUT("user/patient/patients")
    @JvmSuppressWildcards
    fun modifyPatient(@Body body: BodyWrapper<ModifyPatientBody>): Observable<BaseEntry<Boolean>>

    @GET("user/patient/visits")
    fun getDoctorVisitList(@Query("doctor_id") doctorId: Int): Observable<BaseEntry<List<DoctorVisitEntry>>>

    @GET("user/patient/teamdoctor")
    fun getDoctorGroupList(@Query("doctor_id") doctorId: Int): Observable<BaseEntry<List<DoctorGroupEntry>>>

    /**
     * Reads the like and collect state of one article for one patient. The four calls below toggle
     * that state, POST adding and DELETE removing.
     */
    @GET("article/patient/getzancollect")
    fun getLikeCollect(@Query("article_id") articleId: Int,
                       @Query("patient_id") patientId: Int): Observable<BaseEntry<LikeCollectEntry>>

    @POST("article/patient/collects")
    @JvmSuppressWildcards
    fun articleCollect(@Body body: BodyWrapper<ArticleLikeCollectBody>): Observable<BaseEntry<Boolean>>

    @HTTP(method = "DELETE", path = "article/patient/collects", hasBody = true)
    @JvmSuppressWildcards
    fun cancelArticleCollect(@Body body: BodyWrapper<ArticleLikeCollectBody>): Observable<BaseEntry<Boolean>>

    @POST("article/patient/zans")
    @JvmSuppressWildcards
    fun articleLike(@Body body: BodyWrapper<ArticleLikeCollectBody>): Observable<BaseEntry<Boolean>>

    @HTTP(method = "DELETE", path = "article/patient/zans", hasBody = true)
    @JvmSuppressWildcards
    fun cancelArticleLike(@Body body: BodyWrapper<ArticleLikeCollectBody>): Observable<BaseEntry<Boolean>>

    /**
     * Despite the get prefix, this POSTs and decodes a String payload. The GET and the two PUTs on
     * article/patient/pays below share this path and differ only by HTTP method.
     */
    @POST("article/patient/pays")
    @JvmSuppressWildcards
    fun getArticlePayMore(@Body body: BodyWrapper<ArticlePayMoreBody>): Observable<BaseEntry<String>>

    /**
     * Looks up a payment by patient and order_sn; both values are required and always sent.
     */
    @GET("article/patient/pays")
    fun getArticlePayDetail(@Query("patient_id") patientId: Int,
                            @Query("order_sn") orderSn: String): Observable<BaseEntry<ArticlePayDetailEntry>>

    @GET("article/patient/article/search")
    fun getSearchArticleList(@Query("search") search: String,
                             @Query("page") page: Int?,
                             @Query("size") size: Int?): Observable<BaseEntry<ListEntry<ArticleEntry>>>

    @GET("article/patient/collects")
    fun getArticleCollectionList(@Query("patient_id") patientId: Int,
                                 @Query("page") page: Int?,
                                 @Query("size") size: Int?): Observable<BaseEntry<ListEntry<ArticleCollectionEntry>>>

    /**
     * Returns the same ArticleCollectionEntry shape as the collection list above, but from the
     * mypay path.
     */
    @GET("article/patient/mypay")
    fun getPaidArticleCollectionList(@Query("patient_id") patientId: Int,
                                 @Query("page") page: Int?,
                                 @Query("size") size: Int?): Observable<BaseEntry<ListEntry<ArticleCollectionEntry>>>

    @GET("article/patient/comments/{id}")
    fun getArticleCommentDetail(@Path("id") id: Int): Observable<BaseEntry<ArticleCommentDetailEntry>>

    /**
     * First-level comments come from commentsv1 by article id. commentsv2 below returns
     * ChildArticleCommentEntry rows for the id passed, and comments/{id} returns one comment's
     * detail.
     */
    @GET("article/patient/commentsv1")
    fun getArticleCommentList(@Query("article_id") articleId: Int,
                              @Query("page") page: Int?,
                              @Query("size") size: Int?): Observable<BaseEntry<ListEntry<ArticleCommentEntry>>>

    @POST("article/patient/comments")
    @JvmSuppressWildcards
    fun addArticleComment(@Body body: BodyWrapper<ArticleCommentBody>): Observable<BaseEntry<Boolean>>

    @GET("article/patient/commentsv2")
    fun getChildArticleCommentList(@Query("id") id: Int,
                                   @Query("page") page: Int?,
                                   @Query("size") size: Int?): Observable<BaseEntry<ListEntry<ChildArticleCommentEntry>>>

    @GET("article/patient/article/list")
    fun getArticleList(@Query("category_id") categoryId: Int?,
                       @Query("page") page: Int?,
                       @Query("size") size: Int?): Observable<BaseEntry<ListEntry<ArticleEntry>>>

    /**
     * The name is overloaded: this version sends article_id, type and category_str_ids to the
     * recommend path, while the zero-argument overload below reads article/patient/article/home.
     * Kotlin picks an overload by its arguments, so calling with no arguments hits a different
     * endpoint.
     */
    @GET("article/patient/article/recommend")
    fun getRecommendArticleList(@Query("article_id") articleId: Int,
                                @Query("type") type: Int,
                                @Query("category_str_ids") categoryStrIds: String): Observable<BaseEntry<ListEntry<ArticleEntry>>>

    @GET("article/patient/article/home")
    fun getRecommendArticleList(): Observable<BaseEntry<ListEntry<ArticleEntry>>>

    @GET("article/patient/article/info")
    fun getArticleDetail(@Query("article_id") articleId: Int,
                         @Query("patient_id") patientId: Int): Observable<BaseEntry<ArticleDetailEntry>>

    @GET("article/patient/article/category")
    fun getArticleCategoryList(): Observable<BaseEntry<List<ArticleCategoryEntry>>>

    /**
     * The three consult payment methods PUT the same ConsultPayBody to one path and differ only in
     * the type Retrofit decodes: WeChat data, Alipay data, or untyped data for the free case. If
     * the variant's type doesn't match the server's reply for that body, the reply is decoded into
     * the wrong shape.
     */
    @PUT("question/patient/masters")
    @JvmSuppressWildcards
    fun goToWXPayConsult(@Body body: BodyWrapper<ConsultPayBody>): Observable<BaseEntry<PayResultEntry<WXPayResultDataEntry>>>

    @PUT("question/patient/masters")
    @JvmSuppressWildcards
    fun goToALiPayConsult(@Body body: BodyWrapper<ConsultPayBody>): Observable<BaseEntry<PayResultEntry<ALiPayResultDataEntry>>>

    @PUT("question/patient/masters")
    @JvmSuppressWildcards
    fun goToFreePayConsult(@Body body: BodyWrapper<ConsultPayBody>): Observable<BaseEntry<PayResultEntry<Any>>>

    /**
     * Same pattern for articles: both variants PUT an ArticlePayBody to article/patient/pays and
     * differ only in the decoded payment data type.
     */
    @PUT("article/patient/pays")
    @JvmSuppressWildcards
    fun goToWXPayArticle(@Body body: BodyWrapper<ArticlePayBody>): Observable<BaseEntry<PayResultEntry<WXPayResultDataEntry>>>

    @PUT("article/patient/pays")
    @JvmSuppressWildcards
    fun goToALiPayArticle(@Body body: BodyWrapper<ArticlePayBody>): Observable<BaseEntry<PayResultEntry<ALiPayResultDataEntry>>>

    @PUT("user/patient/invitation")
    @JvmSuppressWildcards
    fun inputInviteCode(@Body body: BodyWrapper<InviteCodeEntry>): Observable<BaseEntry<Boolean>>

    /**
     * The intergral segment is part of every URL in this group; editing it changes which endpoints
     * are requested.
     */
    @GET("intergral/patient/products")
    fun getProductList(@Query("page") page: Int?,
                       @Query("size") size: Int?): Observable<BaseEntry<ListEntry<ProductEntry>>>

    @GET("intergral/patient/products/{product_id}")
    fun getProductDetail(@Path("product_id") productId: Int): Observable<BaseEntry<ProductDetailEntry>>

    /**
     * Creating an order returns a String payload. getOrderDetail below is keyed by an order_sn
     * String path segment, and the three pay PUTs target this same orders path.
     */
    @POST("intergral/patient/orders")
    @JvmSuppressWildcards
    fun createOrder(@Body body: BodyWrapper<CreateOrderBody>): Observable<BaseEntry<String>>

    /**
     * Retrofit URL-encodes the String before putting it into the path.
     */
    @GET("intergral/patient/orders/{order_sn}")
    fun getOrderDetail(@Path("order_sn") orderSn: String): Observable<BaseEntry<OrderDetailEntry>>

    /**
     * Three order payment methods share this PUT with a PayBody. The WeChat and Alipay variants
     * decode payment data inside PayResultEntry, while goToYunBiPay decodes only a Boolean, so the
     * method called must agree with what the server returns for that body.
     */
    @PUT("intergral/patient/orders")
    @JvmSuppressWildcards
    fun goToWXPay(@Body body: BodyWrapper<PayBody>): Observable<BaseEntry<PayResultEntry<WXPayResultDataEntry>>>

    @PUT("intergral/patient/orders")
    @JvmSuppressWildcards
    fun goToALiPay(@Body body: BodyWrapper<PayBody>): Observable<BaseEntry<PayResultEntry<ALiPayResultDataEntry>>>

    @PUT("intergral/patient/orders")
    @JvmSuppressWildcards
    fun goToYunBiPay(@Body body: BodyWrapper<PayBody>): Observable<BaseEntry<Boolean>>

    @GET("intergral/patient/invitation")
    fun getInvitationList(@Query("patient_id") patientId: Int,
                          @Query("page") page: Int?,
                          @Query("size") size: Int?): Observable<BaseEntry<ListEntry<InvitationEntry>>>

    @GET("intergral/patient/invitation/total")
    fun getInvitationTotal(@Query("patient_id") patientId: Int): Observable<BaseEntry<InvitationTotalEntry>>

    /**
     * type and patient_id are non-null and always sent, while page and size are omitted when null.
     */
    @GET("intergral/patient/records")
    fun getIntegralRecordList(@Query("type") type: Int,
                              @Query("patient_id") patientId: Int,
                              @Query("page") page: Int?,
                              @Query("size") size: Int?): Observable<BaseEntry<ListEntry<IntegralRecordEntry>>>

    /**
     * Returns a plain List, not a paged ListEntry, filtered by the required type and patient_id.
     */
    @GET("intergral/patient/tasks")
    fun getTaskList(@Query("type") type: Int,
                    @Query("patient_id") patientId: Int): Observable<BaseEntry<List<TaskEntry>>>

    @GET("intergral/patient/sign")
    fun getSignInDataList(@Query("patient_id") patientId: Int): Observable<BaseEntry<SignInListEntry>>

    @GET("intergral/patient/tasks/{task_id}")
    fun getTaskDetail(@Path("task_id") taskId: Int): Observable<BaseEntry<TaskDetailEntry>>

    /**
     * Despite the get prefix, this POSTs a GetIntegralBody to the records path and decodes a
     * Boolean result.
     */
    @POST("intergral/patient/records")
    @JvmSuppressWildcards
    fun getIntegral(@Body body: BodyWrapper<GetIntegralBody>): Observable<BaseEntry<Boolean>>

    @GET("intergral/patient/orders")
    fun getOrderList(@Query("patient_id") patientId: Int,
                     @Query("page") page: Int?,
                     @Query("size") size: Int?): Observable<BaseEntry<ListEntry<OrderEntry>>>

    /**
     * Every parameter is nullable, and null values are left out of the query, so the server gets
     * only the filters actually supplied.
     */
    @GET("circle/patient/masters")
    fun getPostsList(@Query("patient_id") patientId: Int?,
                     @Query("category_id") categoryId: Int?,
                     @Query("page") page: Int?,
                     @Query("size") size: Int?,
                     @Query("keywords") keywords: String?): Observable<BaseEntry<ListEntry<PostsEntry>>>

    /**
     * Returns a Boolean from the can sub-path. joinCircle and quitCircle below send the same
     * CircleBody to the parent path, by POST and PUT respectively.
     */
    @GET("circle/patient/patients/can")
    fun isJoinedCircle(@Query("patient_id") patientId: Int,
                       @Query("category_id") categoryId: Int): Observable<BaseEntry<Boolean>>

    @POST("circle/patient/patients")
    @JvmSuppressWildcards
    fun joinCircle(@Body body: BodyWrapper<CircleBody>): Observable<BaseEntry<Any>>

    @PUT("circle/patient/patients")
    @JvmSuppressWildcards
    fun quitCircle(@Body body: BodyWrapper<CircleBody>): Observable<BaseEntry<Any>>

    @GET("circle/patient/masters/{id}")
    fun getPostsDetail(@Path("id") id: Int): Observable<BaseEntry<PostsDetailEntry>>

    @GET("circle/patient/categorys/{id}")
    fun getCircleDetail(@Path("id") id: Int): Observable<BaseEntry<CircleDetailEntry>>

    /**
     * Adds a like by POST; isZanPosts reads the state back with a GET on the same path.
     */
    @POST("circle/patient/zans")
    @JvmSuppressWildcards
    fun zanPosts(@Body body: BodyWrapper<CircleLikeBody>): Observable<BaseEntry<Any>>

    /**
     * The postId parameter is sent under the circle_id query key, so whatever value the caller
     * passes here goes out as circle_id.
     */
    @GET("circle/patient/zans")
    fun isZanPosts(@Query("circle_id") postId: Int,
                                              @Query("patient_id") patientId: Int): Observable<BaseEntry<Boolean>>

    @POST("circle/patient/masters")
    @JvmSuppressWildcards
    fun addPosts(@Body body: BodyWrapper<PostsBody>): Observable<BaseEntry<Any>>

    @HTTP(method = "DELETE", path = "circle/patient/masters", hasBody = true)
    @JvmSuppressWildcards
    fun deletePosts(@Body body: BodyWrapper<DeletePostsBody>): Observable<BaseEntry<Any>>

    /**
     * Post comments follow the article comment layout: commentsv1 for the first level, commentsv2
     * for children of the id given, comments/{id} for one comment, and a POST to comments to add
     * one.
     */
    @GET("circle/patient/commentsv1")
    fun getPostsCommentList(@Query("id") id: Int,
                            @Query("page") page: Int?,
                            @Query("size") size: Int?): Observable<BaseEntry<ListEntry<PostsCommentEntry>>>

    @GET("circle/patient/comments/{id}")
    fun getPostsCommentDetail(@Path("id") id: Int): Observable<BaseEntry<PostsCommentDetailEntry>>

    @GET("circle/patient/commentsv2")
    fun getChildPostsCommentList(@Query("id") id: Int,
                                 @Query("page") page: Int?,
                                 @Query("size") size: Int?): Observable<BaseEntry<ListEntry<ChildPostsCommentEntry>>>

    @POST("circle/patient/comments")
    @JvmSuppressWildcards
    fun addPostsComment(@Body body: BodyWrapper<PostsCommentBody>): Observable<BaseEntry<Any>>

    /**
     * patient_id is nullable here; if it is null, Retrofit drops it and the request carries no
     * patient filter.
     */
    @GET("circle/patient/masters/patient")
    fun getMyPostsList(@Query("patient_id") patientId: Int?,
                       @Query("page") page: Int?,
                     @Query("size") size: Int?): Observable<BaseEntry<ListEntry<PostsEntry>>>

    @GET("circle/patient/patients")
    fun getMyCircleList(@Query("patient_id") patientId: Int,
                       @Query("page") page: Int?,
                       @Query("size") size: Int?): Observable<BaseEntry<ListEntry<MyCicleEntry>>>

    /**
     * Returns a plain List rather than a paged ListEntry; rownum, patient_id and size are each
     * omitted when null.
     */
    @GET("circle/patient/categorys/recommend")
    fun getRecommendCircleList(@Query("rownum") rownum: Int?,
                               @Query("patient_id") patientId: Int?,
                             @Query("size") size: Int?): Observable<BaseEntry<List<RecommendCircleEntry>>>

    /**
     * The payload is typed Any, so the reply is decoded with no declared shape and callers must
     * inspect its structure themselves.
     */
    @GET("user/patient/area")
    fun getCities(): Observable<BaseEntry<Any>>

    /**
     * Despite the name, this POSTs a DoctorPatientBody to the views path and decodes a Boolean,
     * not a count.
     */
    @POST("user/patient/views")
    @JvmSuppressWildcards
    fun getDoctorGlanceCount(@Body body: BodyWrapper<DoctorPatientBody>): Observable<BaseEntry<Boolean>>

    /**
     * All three query values are required Ints, and the answer is a single Boolean.
     */
    @GET("intergral/patient/isenough")
    fun isIntegralEnough(@Query("patient_id") patientId: Int,
                         @Query("product_id") productId: Int,
                         @Query("product_number") productNumber: Int): Observable<BaseEntry<Boolean>>

    /**
     * Unlike the other body calls, JPushRegisterBody is sent bare, without BodyWrapper, so it
     * becomes the whole request body and the payload comes back as an Int.
     */
    @POST("msgCenter/devices")
    fun uploadJPushInfo(@Body jPushRegisterBody: JPushRegisterBody): Observable<BaseEntry<Int>>

    /**
     * The message center takes the user id as a String under the userId key, so the caller must
     * convert a numeric patient id before calling.
     */
    @GET("msgCenter/msg/category/distinct")
    fun getMessageCategoryList(@Query("userId") patientId: String,
                               @Query("roleType") roleType: String): Observable<BaseEntry<List<MessageCategoryDistinctEntry>>>

    /**
     * categoryCode narrows the list to one category, and sort is omitted when null, as are page
     * and size.
     */
    @GET("msgCenter/msg/user/roleType/code")
    fun getMessageList(@Query("userId") patientId: String,
                               @Query("roleType") roleType: String,
                               @Query("categoryCode") categoryCode: String,
                               @Query("page") page: Int?,
                               @Query("size") size: Int?,
                               @Query("sort") sort: String?): Observable<BaseEntry<ListEntry<MessageEntry>>>

    @PUT("msgCenter/msg/isreadStatus/{msgId}")
    fun readMessage(@Path("msgId") msgId: Int): Observable<BaseEntry<Any>>

    /**
     * This call and the two POSTs after it each decode a Boolean result for the submitted body.
     */
    @POST("user/patient/suggests")
    @JvmSuppressWildcards
    fun addSuggest(@Body body: BodyWrapper<SuggestBody>): Observable<BaseEntry<Boolean>>

    @POST("user/patient/accusations")
    @JvmSuppressWildcards
    fun accused(@Body body: BodyWrapper<AccusationBody>): Observable<BaseEntry<Boolean>>

    @POST("user/patient/historys")
    @JvmSuppressWildcards
    fun addHistoryRecord(@Body body: BodyWrapper<HistoryRecordBody>): Observable<BaseEntry<Boolean>>

}
