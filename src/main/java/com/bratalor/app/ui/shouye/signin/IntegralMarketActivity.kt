/*
 * Builds a points screen from one paged list whose sections are added in a fixed order in
 * onCreate: a header with the user and a seven-day sign-in strip, a tasks title, a divider, the
 * task rows, an exchange title and the product rows. Network answers refill the three backing
 * lists. The first number in each notify call matches a section's place in that order: 0 is the
 * header, 3 the tasks and 5 the products. onCreate also tries a sign-in, and after it succeeds a
 * dialog opens once two follow-up refreshes finish. EventBus messages handled on the main thread
 * refresh the header or the task rows.
 */
package com.bratalor.app.ui.shouye.signin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.ProductEntry
import com.bratalor.app.entry.SignInDataEntry
import com.bratalor.app.entry.TaskEntry
import com.bratalor.app.entry.request.GetIntegralBody
import com.bratalor.app.http.Api
import com.vise.log.ViseLog
import com.jallarix.common.widget.PageRecyclerView
import kotlinx.android.synthetic.main.layout_common.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 积分商城
 */
class IntegralMarketActivity : PatientBaseActivity() {
    var signInRefreshesDone = 0
    //任务列表
    private val listTask = arrayListOf<TaskEntry>()
    //签到信息列表
    private val listSignIn = arrayListOf<SignInDataEntry>()
    //商品列表
    private val listProduct = arrayListOf<ProductEntry>()
    // Task and sign-in loads asked and shown, by number: the loads of onCreate may answer after
    // those of the sign-in, and an older answer is not shown over a newer one.
    private var taskAsked = 0
    private var taskAnswered = 0
    private var signInAsked = 0
    private var signInAnswered = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)

        toolbarTitle.text = "积分系统"
        toolbarSubtitle.text = ""
        toolbarBack.setOnClickListener { finish() }

        // The product answer replaces listProduct whole. The old rows are announced as removed
        // before the clear and the new ones as inserted after the add, so the list's counts match
        // the backing list at each step. A null answer leaves the list as it is.
        Api.getProductList {
            it?.let {
                pageRecyclerView.notifyItemRangeRemoved(5, 0, listProduct.size, false)
                listProduct.clear()
                listProduct.addAll(it.list)
                pageRecyclerView.notifyItemRangeInserted(5, 0, listProduct.size)
            }
        }

        signIn()
        // These first loads pass no callback, so they do not count towards signInRefreshesDone.
        updateTaskList()
        updateSignInData()
        updatePatient()
        updatePatientNum()

        // The refreshed patient reaches the header through MSG_UPDATE_PATIENT_NUM, which
        // handleMsgOnMain turns into a payload-1 rebind of the points and streak texts.
        LoginManager.updatePatientInfo {
            EventBus.getDefault().post(Msg(Msg.MSG_UPDATE_PATIENT_NUM))
        }

        //积分任务头部
        pageRecyclerView.addItem(2, R.layout.item_integral_market_head, listOf(1), {
                // The day strip is cleared before its section is added again, so a full rebind of
                // the header replaces the seven days rather than stacking another copy.
                view,_ -> //设置签到列表
            view.findViewById<PageRecyclerView>(R.id.signInDayListView).clearItem()
            view.findViewById<PageRecyclerView>(R.id.signInDayListView).addItem(1, R.layout.item_sign_in_day, listSignIn,
                    {dayView,position ->
                        dayView.findViewById<CheckedTextView>(R.id.day).text = "+${listSignIn[position].intergral}"
                        dayView.findViewById<CheckedTextView>(R.id.dateString).text = listSignIn[position].date
                        // A day shows as checked only when is_sign is exactly 1.
                        dayView.findViewById<CheckedTextView>(R.id.day).isChecked = listSignIn[position].is_sign == 1
                        dayView.findViewById<CheckedTextView>(R.id.dateString).isChecked = listSignIn[position].is_sign == 1
                    })
            view.findViewById<PageRecyclerView>(R.id.signInDayListView).initPage(7)

            LoginManager.patient?.let {
                Glide.with(this).load(it.head_img).placeholder(R.mipmap.ic_gr_mrentx).apply(RequestOptions.bitmapTransform(CircleCrop())).into(view.findViewById<ImageView>(R.id.userIcon))
                view.findViewById<TextView>(R.id.userName).text = it.name
                view.findViewById<TextView>(R.id.myIntegral).text = "${it.intergral}孕币"
                view.findViewById<TextView>(R.id.signInDays).text = "您已连续签到${it.sign_date}天"
            }

            view.findViewById<TextView>(R.id.myIntegral).setOnClickListener {
                startActivity(Intent(this, IntegralRecordActivity::class.java))
            }
        }, { view, position, payload ->
            if (payload is Int) {
                // Payloads let the header update in parts: 0 redraws the avatar and name, and 1
                // redraws the points and streak. Any other payload, null included, does nothing
                // here.
                when (payload) {
                    0 -> {
                        //更新头像和姓名
                        LoginManager.patient?.let {
                            Glide.with(this).load(it.head_img).placeholder(R.mipmap.ic_gr_mrentx).apply(RequestOptions.bitmapTransform(CircleCrop())).into(view.findViewById<ImageView>(R.id.userIcon))
                            view.findViewById<TextView>(R.id.userName).text = it.name
                        }
                    }
                    1 -> {
                        //更新签到数和积分
                        LoginManager.patient?.let {
                            view.findViewById<TextView>(R.id.myIntegral).text = "${it.intergral}孕币"
                            view.findViewById<TextView>(R.id.signInDays).text = "您已连续签到${it.sign_date}天"
                        }
                    }
                    else -> {}
                }
            }
        })


        // Single-item sections built from listOf(1) serve as fixed title and divider rows, and
        // their content is never read.
        pageRecyclerView.addItem(2, R.layout.item_zhuanlan3, listOf(1), {
                view,position ->
            view.findViewById<TextView>(R.id.title).text = "孕币任务"
            view.findViewById<TextView>(R.id.more).visibility = View.INVISIBLE
        })

        pageRecyclerView.addItem(2, R.layout.item_divider, listOf(1))

        //积分任务列表
        pageRecyclerView.addItem(2, R.layout.item_integral_task, listTask, {
                view,position ->
            val task = listTask[position]

            view.findViewById<ImageView>(R.id.icon).setImageResource(task.resId)
            view.findViewById<TextView>(R.id.taskTitle).text = task.name

            // Any is_finish other than 0 counts as finished.
            if (task.is_finish == 0) {
                //未完成
                view.findViewById<CheckedTextView>(R.id.state).text = "获得${task.number}个孕币"
                view.findViewById<CheckedTextView>(R.id.state).isChecked = true
                view.findViewById<CheckedTextView>(R.id.state).setOnClickListener {
                    // Only unfinished tasks with ids 3 to 6 react to a click. Id 3 passes the
                    // points of tasks 3, 4 and 5, each 0 if that task is missing from listTask.
                    when (task.id) {
                        3 -> {
                            //邀约好友，需要传参
                            val intent = Intent(this, InviteFriendActivity::class.java)
                            intent.putExtra("invite", getTaskIntegralById(3))
                            intent.putExtra("glance", getTaskIntegralById(4))
                            intent.putExtra("issue", getTaskIntegralById(5))
                            startActivity(intent)
                        }
                        4 -> {
                            // Ids 4 and 5 post a page change (1 and 2) and close this screen.
                            EventBus.getDefault().post(Msg(Msg.MSG_CHANGE_PAGE, 1))
                            finish()
                        }
                        5 -> {
                            EventBus.getDefault().post(Msg(Msg.MSG_CHANGE_PAGE, 2))
                            finish()
                        }
                        6 -> {
                            //跳转填写邀请码
                            startActivity(Intent(this, InviteCodeActivity::class.java))
                        }
                        else -> {}
                    }
                }
            }else {
                //已完成
                view.findViewById<CheckedTextView>(R.id.state).text = "已获得${task.number}个孕币"
                view.findViewById<CheckedTextView>(R.id.state).isChecked = false
                // Finished rows drop any listener, so a row view bound earlier for an unfinished
                // task does not keep its click.
                view.findViewById<CheckedTextView>(R.id.state).setOnClickListener(null)
            }
        })

        pageRecyclerView.addItem(2, R.layout.item_zhuanlan3, listOf(1), {
            view,position ->
            view.findViewById<TextView>(R.id.title).text = "兑换"
            view.findViewById<TextView>(R.id.more).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.more).setOnClickListener {
                startActivity(Intent(this, OrderListActivity::class.java))
            }
        })

        //兑换列表
        pageRecyclerView.addItem(1, R.layout.item_order, listProduct, {
                view,position ->
            val product = listProduct[position]
            Glide.with(this).load(product.first_img).into(view.findViewById<ImageView>(R.id.orderCover))
            view.findViewById<TextView>(R.id.orderName).text = product.product_name
            view.findViewById<TextView>(R.id.orderIntegral).text = "${product.intergral}孕币 "
            view.findViewById<TextView>(R.id.orderCash).text = "+ ¥${product.cash}"
            // The cash line is hidden when cash converts to exactly 0f. For example, 0 is hidden,
            // while 9.9 shows "+ ¥9.9".
            view.findViewById<TextView>(R.id.orderCash).visibility = if (product.cash.toFloat() == 0f) View.GONE else View.VISIBLE

            view.setOnClickListener {
                //点击兑换
                val intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra("productId", product.id)
                startActivity(intent)
            }
        })

        pageRecyclerView.initPage(2)
    }

    private fun signIn() {
        // On a true answer the patient is reloaded, and the task and sign-in lists are fetched
        // again with counting callbacks. A false answer does nothing further.
        Api.getIntegral(GetIntegralBody(LoginManager.patientId(), 2), success = {
            if (it) {
                LoginManager.updatePatientInfo {
                    EventBus.getDefault().post(Msg(Msg.MSG_UPDATE_PATIENT_NUM))
                }

                // signInRefreshesDone counts the two refreshes started after a successful sign-in; the dialog
                // opens only once both have finished, whichever returns first. Nothing in this
                // class resets it, so it opens at most once per instance.
                updateTaskList { signInRefreshesDone++ ; if (signInRefreshesDone==2) showSignIn() }
                updateSignInData { signInRefreshesDone++ ;if (signInRefreshesDone==2) showSignIn() }
            }
        })
    }

    private fun showSignIn() {
        // The dialog also needs both lists filled. If either is empty it is skipped, and it is not
        // retried because the counter has already passed 2.
        if (listTask.isNotEmpty() && listSignIn.isNotEmpty()) {
            //弹窗
            val dialog = SignInSuccessDialog()
            val bundle = Bundle()
            // The dialog gets the points of tasks 2 and 3 from listTask, and a missing task gives
            // 0.
            bundle.putInt("signIn", getTaskIntegralById(2))
            bundle.putInt("invite", getTaskIntegralById(3))
            dialog.arguments = bundle
            dialog.setListener {
                // Result 1 opens the invite screen with the same three task points that the id-3
                // task row passes.
                if (it == 1) {
                    //邀约好友，需要传参
                    val intent = Intent(this, InviteFriendActivity::class.java)
                    intent.putExtra("invite", getTaskIntegralById(3))
                    intent.putExtra("glance", getTaskIntegralById(4))
                    intent.putExtra("issue", getTaskIntegralById(5))
                    startActivity(intent)
                }
            }.show(supportFragmentManager, "SignInSuccessDialog")
        }
    }

    private fun updatePatient() {
        // Rebinds the header (section 0, row 0) with payload 0, which redraws the avatar and name
        // from LoginManager.patient.
        pageRecyclerView.notifyItemChanged(0, 0,0)
    }

    private fun updatePatientNum() {
        // Payload 1 redraws only the points and streak.
        pageRecyclerView.notifyItemChanged(0, 0,1)
    }

    private fun updateTaskList(complete : (()->Unit)?=null) {
        // Each call takes the next number before its request goes out. For example, onCreate's
        // load gets 1 and the sign-in's load gets 2. If answer 2 arrives first, taskAnswered
        // becomes 2, and the later answer 1 is dropped because 1 < 2.
        val asked = ++taskAsked
        Api.getTaskList(1, LoginManager.patientId()) {
            ViseLog.d(it)
            it?.let {
                // A dropped answer still runs complete, so the sign-in counter advances whichever
                // answer wins. A null answer skips the whole block, including complete, and then
                // the dialog cannot open.
                if (asked < taskAnswered) { complete?.invoke(); return@let }
                taskAnswered = asked
                // The removal is announced while listTask still has its old size.
                pageRecyclerView.notifyItemRangeRemoved(3, 0, listTask.size, false)
                listTask.clear()
                listTask.addAll(it)

                // Icons are set by task id from 1 to 6, and other ids leave resId unchanged.
                listTask.forEach {
                    when (it.id) {
                        1 -> it.resId = R.mipmap.ic_lian
                        2 -> it.resId = R.mipmap.ic_qian
                        3 -> it.resId = R.mipmap.ic_yao
                        4 -> it.resId = R.mipmap.ic_lie
                        5 -> it.resId = R.mipmap.ic_shu
                        6 -> it.resId = R.mipmap.ic_xiaoxi_small
                    }
                }

                pageRecyclerView.notifyItemRangeInserted(3, 0, listTask.size)
                complete?.invoke()
            }
        }
    }

    /**
     * Returns the point count of the first task with the given id by a straight scan. It returns 0
     * when nothing matches or before any task answer has filled the list.
     */
    private fun getTaskIntegralById(id : Int) : Int {
        listTask.forEach {
            if (id == it.id) {
                return it.number
            }
        }
        return 0
    }

    private fun updateSignInData(complete : (()->Unit)?=null) {
        val asked = ++signInAsked
        Api.getSignInDataList(LoginManager.patientId()) {
            it?.let { signInData ->
                if (asked < signInAnswered) { complete?.invoke(); return@let }
                // Uses the same numbering as the task loads. Here only the header is told to
                // change, and no rows are announced as removed or inserted.
                signInAnswered = asked
                listSignIn.clear()
                listSignIn.addAll(signInData.list)
                // A null payload is not an Int, so the header's payload handler ignores it, and
                // how the header rebinds is up to PageRecyclerView.
                pageRecyclerView.notifyItemChanged(0, 0, null)
                complete?.invoke()
            }
        }
    }

    /**
     * MAIN mode delivers messages on the main thread, so the list updates they start run there.
     * MSG_UPDATE_TASK_LIST reloads tasks without a callback, so it never moves the sign-in
     * counter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        when (msg.what) {
            Msg.MSG_UPDATE_PATIENT -> updatePatient()
            Msg.MSG_UPDATE_PATIENT_NUM -> updatePatientNum()
            Msg.MSG_UPDATE_TASK_LIST -> updateTaskList()
            else -> {}
        }
    }

}
