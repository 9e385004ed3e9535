/*
 * Shows a patient's invite-friend screen as three sections of one pageRecyclerView: a header with
 * their invite code and invite totals, a paged list of invited friends, and a row that is shown
 * when that list is empty. The coin amounts for inviting, posting and reading come from intent
 * extras, which onCreate reads before any row is bound. The totals come from one asynchronous
 * request, and a header refresh then shows them. The friend list is filled page by page through
 * updateInvitationList, which the recycler's paging callback drives. The share buttons send
 * prebuilt WeChat text messages that include these amounts.
 */
package com.bratalor.app.ui.shouye.signin

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.InvitationEntry
import com.bratalor.app.entry.InvitationTotalEntry
import com.bratalor.app.http.Api
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.util.WxShareAndLoginUtils
import com.jallarix.common.widget.SwipePageRecyclerView
import kotlinx.android.synthetic.main.layout_common.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InviteFriendActivity: PatientBaseActivity() {
    /**
     * Stays null until getInvitationTotal returns a result, and both header binders skip the total
     * texts while it is null.
     */
    var invitationTotal:InvitationTotalEntry?=null
    var glance:Int=0
    var issue:Int=0
    var invite:Int=0
    private var page = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)
        findViewById<TextView>(R.id.toolbarTitle).text = "积分系统"
        findViewById<TextView>(R.id.toolbarSubtitle).text = "活动说明"
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        // A missing extra gives 0, so the titles, tips and share texts would then offer 0 coins.
        invite=intent.getIntExtra("invite",0)
        glance=intent.getIntExtra("glance",0)
        issue=intent.getIntExtra("issue",0)

        Api.getInvitationTotal(LoginManager.patientId()){
            if(it!=null){
                invitationTotal=it
                // Refreshes the header once the totals arrive; the header binders read
                // invitationTotal when they bind, so it must be set first, as the line above does.
                pageRecyclerView.notifyItemRangeChanged(0, 0, 1, true)
            }
        }

        // A one-element data list makes this section a single header row.
        pageRecyclerView.addItem(1, R.layout.page_invite_friend, data = listOf(1)
            , viewBinder = { view, position ->
                val inviteTitle= view.findViewById<TextView>(R.id.inviteTitle)
                val str= SpannableString("邀请好友 赚取${invite}个孕币")
                // highlight the coin count and the following unit character
                str.setSpan(ForegroundColorSpan(pageRecyclerView.resources.getColor(R.color.colorAccent,theme)),7,invite.toString().length+8,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                inviteTitle.text=str
                val patient = LoginManager.patient
                if (patient != null) {
                    val inviteCode = view.findViewById<TextView>(R.id.inviteCode)
                    inviteCode.text = "我的邀请码：${patient.code}"
                    view.findViewById<TextView>(R.id.inviteWX).setOnClickListener {
                        WxShareAndLoginUtils.WxTextShare(this,"在【"+pageRecyclerView.resources.getString(R.string.app_name)+"】中填写我的邀请码， 完成后你我都将获得${invite}孕币，我的邀请码【${patient.code}】",WxShareAndLoginUtils.WECHAT_FRIEND)
                    }
                    view.findViewById<TextView>(R.id.inviteQQ).setOnClickListener {
                    }
                    view.findViewById<TextView>(R.id.copyInviteCode).setOnClickListener {
                        putTextToClipboard(patient.code)
                        ToastUtil.showToast(this, "邀请码已复制到剪切板")
                    }
                }
                val total= invitationTotal
                if(total!=null){
                    view.findViewById<TextView>(R.id.inviteNum).text="${total.invitation_number}人"
                    view.findViewById<TextView>(R.id.inviteCount).text="${total.intergral_number}个"
                }
            }
            , viewBinderPayload = { view, position, payload ->
                if(payload is Boolean){
                    val total= invitationTotal
                    if(total!=null){
                        view.findViewById<TextView>(R.id.inviteNum).text="${total.invitation_number}人"
                        view.findViewById<TextView>(R.id.inviteCount).text="${total.intergral_number}个"
                    }
                }
            })
        // Binds one row per InvitationEntry, reading listInvitation by position at bind time.
        pageRecyclerView.addItem(1,R.layout.item_invite_friend_list,listInvitation, { view, position ->
            Glide.with(this@InviteFriendActivity).load(listInvitation[position].head_img).placeholder(R.mipmap.ic_gr_mrentx).apply(RequestOptions.bitmapTransform(CircleCrop())).into(
                view.findViewById<ImageView>(R.id.userIcon)
            )
            view.findViewById<TextView>(R.id.userName).text=listInvitation[position].name
            view.findViewById<TextView>(R.id.inviteTime).text=listInvitation[position].created_at
            view.findViewById<TextView>(R.id.issueTip).text="完成后双方都将获得${issue}孕币"
            view.findViewById<TextView>(R.id.glanceTip).text="完成后双方都将获得${glance}孕币"
            view.findViewById<TextView>(R.id.notifyLeft).setOnClickListener {
                WxShareAndLoginUtils.WxTextShare(this@InviteFriendActivity,"在【"+pageRecyclerView.resources.getString(R.string.app_name)+"】中发布内容，完成后你我都将获得${issue}孕币",WxShareAndLoginUtils.WECHAT_FRIEND)
            }
            view.findViewById<TextView>(R.id.notifyRight).setOnClickListener {
                WxShareAndLoginUtils.WxTextShare(this@InviteFriendActivity,"在【"+pageRecyclerView.resources.getString(R.string.app_name)+"】中阅读\u2f42文章，完成后你我都将获得${glance}孕币",WxShareAndLoginUtils.WECHAT_FRIEND)
            }
        })
        // This single row shows its message only while listInvitation is empty, and that is
        // checked again only when the row is rebound.
        pageRecyclerView.addItem(1,R.layout.item_no_friend,listOf(1),{ view, _ ->
            view.findViewById<TextView>(R.id.noFriend).visibility=(if (listInvitation.isEmpty()) View.VISIBLE else View.GONE)
        })
        // Each paging callback advances page before it loads, so with page starting at 0 the first
        // request asks for page 1.
        pageRecyclerView.initPage(1,null, {
            page+=1
            updateInvitationList()
        })
    }

    var listInvitation:MutableList<InvitationEntry> = ArrayList()
    private fun updateInvitationList(){
        // Pages hold 10 entries, and load-more stays enabled only while the server total is more
        // than one page.
        Api.getInvitationList(LoginManager.patientId(),page, 10, {
            if(it!=null){
                pageRecyclerView.setLoadMoreEnable(it.total > 10)
                // Page 1 replaces the whole list, so a refresh drops the earlier pages; any later
                // page is appended.
                if(page==1){
                    pageRecyclerView.complete()
                    listInvitation.clear()
                    listInvitation.addAll(it.list)
                    pageRecyclerView.notifyDataSetChanged()
                }else {
                    listInvitation.addAll(it.list)
                    // Once the number of entries held reaches the server total, the recycler is
                    // told there are no more; for example, a total of 23 ends after page 3, when
                    // 10 + 10 + 3 entries are held.
                    if (listInvitation.size >= it.total)
                        pageRecyclerView.onNoMore("")
                    else {
                        pageRecyclerView.stopLoadingMore()
                        pageRecyclerView.notifyDataSetChanged()
                    }
                }
            }
        }, {
            // A failed request ends the load-more; the failed page is asked for again.
            page--
            pageRecyclerView.complete()
        })
    }
    /**
     * Puts the text on the system clipboard as a plain-text clip, which replaces the current
     * primary clip.
     */
    fun putTextToClipboard(data: String){
        var clipboardManager: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.primaryClip = ClipData.newPlainText("Label", data)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }
}
