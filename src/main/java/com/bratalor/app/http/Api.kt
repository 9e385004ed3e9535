/*
 * Wraps each call of a Retrofit service interface in a callback-style function, so screens can
 * start a request and get back either parsed data or an error on the main thread. Every public
 * method builds its arguments, usually a request body put inside BodyWrapper or plain ids and
 * paging values. It then calls the matching apiService method, runs the resulting Observable
 * through defaultTransformer and subscribes an ApiCallback that holds the caller's lambdas.
 * defaultTransformer is the one shared path: it moves the request to the io scheduler, converts
 * request failures, turns a nonzero response code into CustomException and delivers the unwrapped
 * data on the main thread. The only shared state is the single apiService instance, and no public
 * method returns a value, so results reach callers only through the success and error lambdas.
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
import com.jallarix.common.http.ApiCallback
import com.jallarix.common.http.ApiClient
import com.jallarix.common.http.BaseEntry
import com.jallarix.common.http.BodyWrapper
import com.jallarix.common.http.CustomException
import com.jallarix.common.http.ExceptionWrapper

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * A Kotlin object, so one instance exists per process. Its initializer runs on the first access to
 * Api, and that is when ApiClient.retrofit is first read here.
 */
object Api {
    /**
     * Retrofit builds an implementation of ApiService whose methods return an Observable of
     * BaseEntry. Every method below shares this one instance, and it is created only once, so a
     * later change to ApiClient.retrofit does not reach it.
     */
    private val apiService = ApiClient.retrofit.create(ApiService::class.java)

    // Subscribes on io, wraps transport errors, unwraps data when code == 0
    // (otherwise emits CustomException) and delivers on the main thread.
    private fun <T> defaultTransformer(): ObservableTransformer<BaseEntry<T>, T> {
        // Generic in T so each call site infers the data type from its apiService return type. For
        // example, Observable<BaseEntry<ListEntry<QuestionEntry>>> from getQuestionList becomes
        // Observable<ListEntry<QuestionEntry>>.
        return ObservableTransformer {
            // subscribeOn affects the upstream request wherever it sits in the chain, so the
            // network call starts on an io thread. onErrorResumeNext sits before flatMap, so
            // ExceptionWrapper rewrites only failures of the request itself. The CustomException
            // that flatMap raises below passes through unchanged.
            it.subscribeOn(Schedulers.io())
                .onErrorResumeNext(Function { throwable ->
                    Observable.error(ExceptionWrapper.handleException(throwable))
                })
                .flatMap(Function {
                    // The server reports success inside the body. A response with code 0 yields
                    // its data. A response with, say, code 1 and msg "x" becomes an error carrying
                    // CustomException(1, "x"), even though the HTTP exchange itself completed.
                    if (it.code == 0)
                        // Only data moves on from here, and code and msg are dropped. The
                        // observeOn below then delivers either outcome on the Android main thread,
                        // so the lambdas may update views directly.
                        Observable.just(it.data)
                    else
                        Observable.error(CustomException(it.code, it.msg))
                })
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * A paged list for one patient. page and size default to null and are forwarded unchanged
     * rather than replaced with values here. The optional error lambda goes to ApiCallback
     * together with success.
     */
    fun getQuestionList(
        patient_id: Int,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<QuestionEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getQuestionList(patient_id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * apiService receives BodyWrapper(body), not the bare body. Every body-taking method in this
     * object does the same, except uploadJPushInfo.
     */
    fun addQuestion(
        body: QuestionBody,
        success: (AddQuestionEntry) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.addQuestion(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * The three consult payment calls take the same ConsultPayBody and differ only in the endpoint
     * and the PayResultEntry payload type: ALiPayResultDataEntry here, then WXPayResultDataEntry
     * and Any. None of them takes an error lambda, so failures go only to the one-argument
     * ApiCallback.
     */
    fun goToALiPayConsult(
        body: ConsultPayBody,
        success: (PayResultEntry<ALiPayResultDataEntry>) -> Unit
    ) {
        apiService.goToALiPayConsult(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun goToWXPayConsult(
        body: ConsultPayBody,
        success: (PayResultEntry<WXPayResultDataEntry>) -> Unit
    ) {
        apiService.goToWXPayConsult(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * The payload type parameter is Any, so no particular shape is imposed on the returned data
     * here.
     */
    fun goToFreePayConsult(body: ConsultPayBody, success: (PayResultEntry<Any>) -> Unit) {
        apiService.goToFreePayConsult(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun getQuestionDetail(id: Int, success: (QuestionDetailEntry) -> Unit) {
        apiService.getQuestionDetail(id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * success is typed Any, so the returned data carries no type the caller can rely on. Reaching
     * success only tells the caller that the response code was 0.
     */
    fun cancelQuestion(body: CancelQuestionBody, success: (Any) -> Unit) {
        apiService.cancelQuestion(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun addEvaluation(body: EvaluationBody, success: (Any) -> Unit) {
        apiService.addEvaluation(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun getAnswerList(
        id: Int,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<AnswerEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        // id is passed positionally as the first argument; its meaning is fixed by the matching
        // ApiService method.
        apiService.getAnswerList(id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    fun addConversation(body: ConversationBody, success: (Any) -> Unit) {
        apiService.addConversation(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Same layout as getQuestionList, keyed by doctor_id. Paging values are forwarded as given.
     */
    fun getDoctorEvaluateList(
        doctor_id: Int,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<DoctorEvaluationEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getDoctorEvaluateList(doctor_id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    fun getEvaluateDetail(id: Int, success: (EvaluationDetailEntry) -> Unit) {
        apiService.getEvaluateDetail(id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Delivers the bare Int taken from data. No scaling or range check is done here.
     */
    fun getEvaluateRate(doctor_id: Int, success: (Int) -> Unit) {
        apiService.getEvaluateRate(doctor_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Takes no arguments. The result is a plain List rather than a ListEntry, so it has no paging
     * wrapper.
     */
    fun getEvaluateMarkList(success: (List<EvaluationMarkEntry>) -> Unit) {
        apiService.getEvaluateMarkList()
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Returns the same EvaluationDetailEntry type as getEvaluateDetail, but through a separate
     * apiService method keyed by the id given here.
     */
    fun getEvaluateDetailByQId(id: Int, success: (EvaluationDetailEntry) -> Unit) {
        apiService.getEvaluateDetailByQId(id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * All three arguments may be null and are forwarded as given. Unlike most list calls, the
     * result is a plain List and there is no error lambda.
     */
    fun getRecommendCircleList(
        rownum: Int? = null,
        patient_id: Int? = null,
        size: Int? = null,
        success: (List<RecommendCircleEntry>) -> Unit
    ) {
        apiService.getRecommendCircleList(rownum, patient_id, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun getMyCircleList(
        patient_id: Int,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<MyCicleEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getMyCircleList(patient_id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * quitCircle and joinCircle take the same CircleBody type; only the method chosen decides
     * which endpoint is called.
     */
    fun quitCircle(body: CircleBody, success: (Any) -> Unit) {
        apiService.quitCircle(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun joinCircle(body: CircleBody, success: (Any) -> Unit) {
        apiService.joinCircle(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun getCircleDetail(id: Int, success: (CircleDetailEntry) -> Unit) {
        apiService.getCircleDetail(id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * The Boolean comes straight from data. Argument order is patient_id then category_id.
     */
    fun isJoinedCircle(patient_id: Int, category_id: Int, success: (Boolean) -> Unit) {
        apiService.isJoinedCircle(patient_id, category_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun addPosts(body: PostsBody, success: (Any) -> Unit) {
        apiService.addPosts(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun deletePosts(body: DeletePostsBody, success: (Any) -> Unit) {
        apiService.deletePosts(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Every filter is optional, and null values are forwarded unchanged. keywords goes last to
     * apiService, after the paging values, so the argument order there must stay in step.
     */
    fun getPostsList(
        patient_id: Int? = null,
        category_id: Int? = null,
        page: Int? = null,
        size: Int? = null,
        keywords: String? = null,
        success: (ListEntry<PostsEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getPostsList(patient_id, category_id, page, size, keywords)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * Same paging layout as getPostsList but without category or keywords filters. Here patient_id
     * is also nullable.
     */
    fun getMyPostsList(
        patient_id: Int? = null,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<PostsEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getMyPostsList(patient_id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    fun getPostsDetail(id: Int, success: (PostsDetailEntry) -> Unit) {
        apiService.getPostsDetail(id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun getPostsCommentList(
        id: Int,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<PostsCommentEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getPostsCommentList(id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * Pages through the replies under one comment. id is forwarded as the first argument, as in
     * getPostsCommentList.
     */
    fun getChildPostsCommentList(
        id: Int,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<ChildPostsCommentEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getChildPostsCommentList(id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * One of the few write calls that accepts an error lambda. If one is given, a rejected comment
     * can be reported to the user there.
     */
    fun addPostsComment(
        body: PostsCommentBody,
        success: (Any) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.addPostsComment(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    fun getPostsCommentDetail(id: Int, success: (PostsCommentDetailEntry) -> Unit) {
        apiService.getPostsCommentDetail(id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Argument order is circle_id then patient_id, the reverse of isJoinedCircle. Both are Int, so
     * swapping them still compiles.
     */
    fun isZanPosts(circle_id: Int, patient_id: Int, success: (Boolean) -> Unit) {
        apiService.isZanPosts(circle_id, patient_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun zanPosts(body: CircleLikeBody, success: (Any) -> Unit) {
        apiService.zanPosts(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * When error is given, a server-side rejection arrives there as CustomException with the
     * returned code and msg. A failed request arrives as whatever ExceptionWrapper.handleException
     * produced.
     */
    fun login(body: PhoneLoginBody, success: (LoginResultEntry) -> Unit, error: ((Throwable) -> Unit)? = null) {
        apiService.login(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * code is passed as a plain String argument, not inside a BodyWrapper.
     */
    fun wxLogin(code: String, success: (WXLoginEntry) -> Unit, error: ((Throwable) -> Unit)? = null) {
        apiService.wxLogin(code)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * The Boolean result is the data field itself. A nonzero code never reaches success; it goes
     * down the error path instead.
     */
    fun sendMsgCode(body: PhoneBody, success: (Boolean) -> Unit, error: ((Throwable) -> Unit)? = null) {
        apiService.sendMsgCode(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    fun getPatientDetail(
        patient_id: Int,
        success: (PatientDetailEntry) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getPatientDetail(patient_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * No error lambda, so a failed update never reaches the caller's code through this method.
     */
    fun modifyPatient(body: ModifyPatientBody, success: (Boolean) -> Unit) {
        apiService.modifyPatient(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * type is forwarded unchanged; its accepted values are fixed by the service, not checked here.
     */
    fun getHomePageBannerList(type: String, success: (List<HomePageBannerEntry>) -> Unit) {
        apiService.getHomePageBannerList(type)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun addHistoryRecord(body: HistoryRecordBody, success: (Boolean) -> Unit) {
        apiService.addHistoryRecord(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun inputInviteCode(
        body: InviteCodeEntry,
        success: (Boolean) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.inputInviteCode(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    fun addSuggest(body: SuggestBody, success: (Boolean) -> Unit) {
        apiService.addSuggest(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Although the name starts with get, this posts a wrapped DoctorPatientBody, and success
     * receives a Boolean.
     */
    fun getDoctorGlanceCount(body: DoctorPatientBody, success: (Boolean) -> Unit) {
        apiService.getDoctorGlanceCount(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * success is typed Any, so callers must cast or inspect the returned data themselves.
     */
    fun getCities(success: (Any) -> Unit) {
        apiService.getCities()
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * type is a String here but an Int in getTaskList and getIntegralRecordList.
     */
    fun getCategoryList(type: String, success: (List<CategoryEntry>) -> Unit) {
        apiService.getCategoryList(type)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * error comes before success in this parameter list, so a trailing lambda at the call site
     * binds to success. For example, getDoctorList(category_id = 3) { list -> ... } fetches with
     * only a category filter. To add an error handler you must pass it by name.
     */
    fun getDoctorList(
        province_code: String? = null,
        city_code: String? = null,
        county_code: String? = null,
        category_id: Int? = null,
        search: String? = null,
        page: Int? = null,
        size: Int? = null,
        error: ((Throwable) -> Unit)? = null,
        success: (ListEntry<DoctorEntry>) -> Unit
    ) {
        // Seven values are forwarded positionally. Several share a type, String or Int?, so this
        // order must match apiService.getDoctorList exactly, or filters land in the wrong place
        // without a compile error.
        apiService.getDoctorList(
            province_code,
            city_code,
            county_code,
            category_id,
            search,
            page,
            size
        )
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    fun getDoctorDetail(doctor_id: Int, success: (DoctorDetailEntry) -> Unit) {
        apiService.getDoctorDetail(doctor_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun getDoctorVisitList(doctor_id: Int, success: (List<DoctorVisitEntry>) -> Unit) {
        apiService.getDoctorVisitList(doctor_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun getDoctorGroupList(doctor_id: Int, success: (List<DoctorGroupEntry>) -> Unit) {
        apiService.getDoctorGroupList(doctor_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Both type and patient_id are required Ints, and the result is an unpaged List.
     */
    fun getTaskList(type: Int, patient_id: Int, success: (List<TaskEntry>) -> Unit) {
        apiService.getTaskList(type, patient_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * type comes first, then patient_id, then paging; the result is a paged ListEntry.
     */
    fun getIntegralRecordList(
        type: Int,
        patient_id: Int,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<IntegralRecordEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getIntegralRecordList(type, patient_id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * getInvitationList and getInvitationTotal share patient_id as their key. The total comes from
     * a separate call and is not computed from the paged list.
     */
    fun getInvitationList(
        patient_id: Int,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<InvitationEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getInvitationList(patient_id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    fun getInvitationTotal(patient_id: Int, success: (InvitationTotalEntry) -> Unit) {
        apiService.getInvitationTotal(patient_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Posts a wrapped GetIntegralBody and returns a Boolean. An error lambda can be passed so a
     * refused claim can be handled.
     */
    fun getIntegral(
        body: GetIntegralBody,
        success: (Boolean) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getIntegral(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    fun getTaskDetail(task_id: Int, success: (TaskDetailEntry) -> Unit) {
        apiService.getTaskDetail(task_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun getProductDetail(product_id: Int, success: (ProductDetailEntry) -> Unit) {
        apiService.getProductDetail(product_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Like getDoctorList, error sits before success, so getProductList(1, 20) { ... } passes page
     * 1, size 20 and a success lambda.
     */
    fun getProductList(page: Int? = null, size: Int? = null, error: ((Throwable) -> Unit)? = null, success: (ListEntry<ProductEntry>) -> Unit) {
        apiService.getProductList(page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * Uses the usual order, with success before error.
     */
    fun getOrderList(patient_id: Int, page: Int? = null, size: Int? = null, success: (ListEntry<OrderEntry>) -> Unit, error: ((Throwable) -> Unit)? = null) {
        apiService.getOrderList(patient_id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * Keyed by the String order_sn rather than an Int id.
     */
    fun getOrderDetail(order_sn: String, success: (OrderDetailEntry) -> Unit) {
        apiService.getOrderDetail(order_sn)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * success receives a String taken directly from data.
     */
    fun createOrder(body: CreateOrderBody, success: (String) -> Unit, error: ((Throwable) -> Unit)? = null) {
        apiService.createOrder(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * All three values are required and forwarded as given. The server decides the Boolean, and no
     * sum is computed here.
     */
    fun isIntegralEnough(
        patient_id: Int,
        product_id: Int,
        product_number: Int,
        success: (Boolean) -> Unit
    ) {
        apiService.isIntegralEnough(patient_id, product_id, product_number)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Returns a single SignInListEntry for the patient, not a paged list.
     */
    fun getSignInDataList(patient_id: Int, success: (SignInListEntry) -> Unit) {
        apiService.getSignInDataList(patient_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * These three PayBody methods all accept error, unlike the consult and article payment calls.
     * Each method fixes its payment endpoint and payload type.
     */
    fun goToALiPay(
        body: PayBody,
        success: (PayResultEntry<ALiPayResultDataEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.goToALiPay(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    fun goToWXPay(
        body: PayBody,
        success: (PayResultEntry<WXPayResultDataEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.goToWXPay(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * Returns a Boolean rather than a PayResultEntry, so the caller has no extra payment data to
     * pass on.
     */
    fun goToYunBiPay(
        body: PayBody,
        success: (Boolean) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.goToYunBiPay(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * The no-argument overload. The three-argument getRecommendArticleList below is chosen
     * whenever article_id, type and category_str_ids are supplied.
     */
    fun getRecommendArticleList(success: (ListEntry<ArticleEntry>) -> Unit) {
        apiService.getRecommendArticleList()
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * search is required here, while page and size are optional and forwarded as given.
     */
    fun getSearchArticleList(
        search: String,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<ArticleEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getSearchArticleList(search, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    fun getArticleCategoryList(success: (List<ArticleCategoryEntry>) -> Unit) {
        apiService.getArticleCategoryList()
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun getArticleList(
        category_id: Int? = null,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<ArticleEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getArticleList(category_id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * Both ids are required, so a detail view cannot be fetched without a patient_id.
     */
    fun getArticleDetail(
        article_id: Int,
        patient_id: Int,
        success: (ArticleDetailEntry) -> Unit
    ) {
        apiService.getArticleDetail(article_id, patient_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * category_str_ids is forwarded as one String; no splitting or joining happens here.
     */
    fun getRecommendArticleList(
        article_id: Int,
        type: Int,
        category_str_ids: String,
        success: (ListEntry<ArticleEntry>) -> Unit
    ) {
        apiService.getRecommendArticleList(article_id, type, category_str_ids)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Reads the current like and collect state for one article and patient pair.
     */
    fun getLikeCollect(
        article_id: Int,
        patient_id: Int,
        success: (LikeCollectEntry) -> Unit
    ) {
        apiService.getLikeCollect(article_id, patient_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * articleLike, cancelArticleLike, articleCollect and cancelArticleCollect all take the same
     * ArticleLikeCollectBody, so the method called alone selects the action.
     */
    fun articleLike(body: ArticleLikeCollectBody, success: (Boolean) -> Unit) {
        apiService.articleLike(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun cancelArticleLike(body: ArticleLikeCollectBody, success: (Boolean) -> Unit) {
        apiService.cancelArticleLike(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun articleCollect(body: ArticleLikeCollectBody, success: (Boolean) -> Unit) {
        apiService.articleCollect(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun cancelArticleCollect(body: ArticleLikeCollectBody, success: (Boolean) -> Unit) {
        apiService.cancelArticleCollect(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Top-level comments for an article; replies come through getChildArticleCommentList, keyed by
     * a comment id.
     */
    fun getArticleCommentList(
        article_id: Int,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<ArticleCommentEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getArticleCommentList(article_id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    fun getChildArticleCommentList(
        id: Int,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<ChildArticleCommentEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getChildArticleCommentList(id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * Returns a Boolean, unlike addPostsComment, which returns Any, although both accept an error
     * lambda.
     */
    fun addArticleComment(
        body: ArticleCommentBody,
        success: (Boolean) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.addArticleComment(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    fun getArticleCommentDetail(id: Int, success: (ArticleCommentDetailEntry) -> Unit) {
        apiService.getArticleCommentDetail(id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Delivers a String from data and takes no error lambda.
     */
    fun getArticlePayMore(body: ArticlePayMoreBody, success: (String) -> Unit) {
        apiService.getArticlePayMore(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Needs both patient_id and order_sn.
     */
    fun getArticlePayDetail(
        patient_id: Int,
        order_sn: String,
        success: (ArticlePayDetailEntry) -> Unit
    ) {
        apiService.getArticlePayDetail(patient_id, order_sn)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Article payments take ArticlePayBody and, like the consult payments, have no error lambda.
     */
    fun goToALiPayArticle(
        body: ArticlePayBody,
        success: (PayResultEntry<ALiPayResultDataEntry>) -> Unit
    ) {
        apiService.goToALiPayArticle(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun goToWXPayArticle(
        body: ArticlePayBody,
        success: (PayResultEntry<WXPayResultDataEntry>) -> Unit
    ) {
        apiService.goToWXPayArticle(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun getArticleCollectionList(
        patient_id: Int,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<ArticleCollectionEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getArticleCollectionList(patient_id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * Same parameters and entry type as getArticleCollectionList; it differs only in the
     * apiService method it calls.
     */
    fun getPaidArticleCollectionList(
        patient_id: Int,
        page: Int? = null,
        size: Int? = null,
        success: (ListEntry<ArticleCollectionEntry>) -> Unit,
        error: ((Throwable) -> Unit)? = null
    ) {
        apiService.getPaidArticleCollectionList(patient_id, page, size)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success, error))
    }

    /**
     * Posts a wrapped AccusationBody, and only a Boolean comes back.
     */
    fun accused(body: AccusationBody, success: (Boolean) -> Unit) {
        apiService.accused(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun uploadImage(file: File, success: (List<UploadEntry>) -> Unit) {
        // The whole file is sent as application/octet-stream, whatever its real format. OkHttp
        // reads the file only when the request body is written on the io thread, so the file must
        // still exist then.
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"), file)
        // The form field name upfile and the file's own name go into the part's header. For
        // example, /cache/a.jpg is sent with name upfile and filename a.jpg.
        val part = MultipartBody.Part.createFormData("upfile", file.name, body)
        apiService.uploadImage(part)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * success receives an Int taken straight from data.
     */
    fun addDocument(body: AddDocumentBody, success: (Int) -> Unit) {
        apiService.addDocument(BodyWrapper(body))
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * success is declared to take DocumentListEntry?, so the lambda has to handle null.
     */
    fun getDocumentList(
        patient_id: Int,
        category_code: String,
        success: (DocumentListEntry?) -> Unit
    ) {
        apiService.getDocumentList(patient_id, category_code)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Delivers an Int from data unchanged; no percentage math happens here.
     */
    fun getDocumentCompletion(patient_id: Int, success: (Int) -> Unit) {
        apiService.getDocumentCompletion(patient_id)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    fun getPatientCycle(type: String, success: (List<CycleEntry>) -> Unit) {
        apiService.getPatientCycle(type)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * userId and roleType are Strings here, while most other calls key users by an Int patient_id.
     */
    fun getMessageCategoryList(
        userId: String,
        roleType: String,
        success: (List<MessageCategoryDistinctEntry>) -> Unit
    ) {
        apiService.getMessageCategoryList(userId, roleType)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * body is passed to apiService as is, without BodyWrapper, unlike every other body-taking
     * method here.
     */
    fun uploadJPushInfo(body: JPushRegisterBody, success: (Int) -> Unit) {
        apiService.uploadJPushInfo(body)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * Paged, with an optional sort String, but no error lambda is offered, unlike the other paged
     * lists.
     */
    fun getMessageList(
        userId: String,
        roleType: String,
        categoryCode: String,
        page: Int? = null,
        size: Int? = null,
        sort: String? = null,
        success: (ListEntry<MessageEntry>) -> Unit
    ) {
        apiService.getMessageList(userId, roleType, categoryCode, page, size, sort)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }

    /**
     * msgId is an Int passed directly, and success is typed Any.
     */
    fun readMessage(msgId: Int, success: (Any) -> Unit) {
        apiService.readMessage(msgId)
            .compose(defaultTransformer())
            .subscribe(ApiCallback(success))
    }
}
