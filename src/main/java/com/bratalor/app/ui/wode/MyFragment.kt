/*
 * Builds a profile screen from three sections stacked in one PageRecyclerView: a header filled
 * from LoginManager.patient, a row of order, consult and document links, and a six-row menu built
 * from list. Each section is registered with addItem, and initPage(1) is called after all three.
 * EventBus Msg events, delivered on the main thread, call notifyItemChanged with either a null or
 * a true last argument. The header's full binder and its payload binder both read
 * LoginManager.patient when they run, and they do nothing while it is null.
 */
package com.bratalor.app.ui.wode

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import com.bratalor.app.ui.shouye.signin.IntegralMarketActivity
import com.jallarix.common.base.BaseFragment
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.widget.PageRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : BaseFragment() {

    /**
     * Pairs a drawable resource with the label shown on one menu row.
     */
    data class Item(val resId: Int, val title: String)

    /**
     * Row order matters: the click handler in the third section picks a screen by index 0 to 5, so
     * reordering entries here without changing that when block sends rows to the wrong activity.
     */
    private val list = listOf(
        Item(R.mipmap.ic_sc, "我的收藏"),
        Item(R.mipmap.ic_dan, "我的发布"),
        Item(R.mipmap.ic_fuwu, "付费内容"),
        Item(R.mipmap.ic_qiaquan, "我的兑换"),
        Item(R.mipmap.ic_xiaoxi_my, "客服"),
        Item(R.mipmap.ic_shezhi, "设置")
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_my, container, false)
        val pageRecyclerView = view.findViewById<PageRecyclerView>(R.id.pageRecyclerView)
        /**
         * With a null patient this binder sets nothing, so the header keeps its inflated defaults
         * and gets no click listeners.
         */
        pageRecyclerView.addItem(1, R.layout.item_my_head, listOf(1), { v, _ ->
            LoginManager.patient?.let {
                // Glide is bound to this fragment's lifecycle, shows the placeholder until
                // head_img loads, and crops the image to a circle.
                Glide.with(this)
                    .load(it.head_img)
                    .placeholder(R.mipmap.ic_gr_mrentx)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(v.findViewById(R.id.userIcon))

                v.findViewById<ImageView>(R.id.userIcon).setOnClickListener {
                    startActivity(Intent(pageRecyclerView.context,SettingActivity::class.java))
                }

                v.findViewById<TextView>(R.id.userName).text = it.name
                v.findViewById<ImageView>(R.id.userEdit).setOnClickListener {
                    startActivity(Intent(pageRecyclerView.context,SettingActivity::class.java))
                }
                v.findViewById<TextView>(R.id.signInDays).text = "您已连续签到${it.sign_date}天"
                v.findViewById<TextView>(R.id.tip).setOnClickListener {

                }
                // The coupon count is written as a fixed "0" here and again in the payload binder
                // below.
                v.findViewById<TextView>(R.id.coupon).text = "0"
                v.findViewById<TextView>(R.id.yunBi).text = it.intergral.toString()
                v.findViewById<LinearLayout>(R.id.yunBiItem).setOnClickListener {
                    startActivity(Intent(pageRecyclerView.context,IntegralMarketActivity::class.java))
                }
            }
        }, { v, i, payload ->
            // A Boolean payload only refreshes the sign-in and points figures
            if (payload is Boolean) {
                // A payload that is not a Boolean, including null, skips this block and leaves the
                // views unchanged in this binder.
                LoginManager.patient?.let {
                    v.findViewById<TextView>(R.id.signInDays).text = "您已连续签到${it.sign_date}天"
                    v.findViewById<TextView>(R.id.coupon).text = "0"
                    v.findViewById<TextView>(R.id.yunBi).text = it.intergral.toString()
                }
            }
        }, null, null)

        /**
         * Of the three links in this section, only consult and document open a screen; the order
         * link shows a toast.
         */
        pageRecyclerView.addItem(1, R.layout.item_my_order_consult, listOf(1), { v, _ ->
            v.findViewById<TextView>(R.id.myOrder).setOnClickListener {
                ToastUtil.showToast(pageRecyclerView.context, "暂未有此功能")
            }
            v.findViewById<TextView>(R.id.myConsult).setOnClickListener {
                startActivity(Intent(pageRecyclerView.context, MyConsultActivity::class.java))
            }
            v.findViewById<TextView>(R.id.myDocument).setOnClickListener {
                startActivity(Intent(pageRecyclerView.context, MyDocumentActivity::class.java))
            }
        })

        /**
         * This section gets one row per entry of list, and the binder uses i both to read the
         * entry and to choose where a click leads.
         */
        pageRecyclerView.addItem(1, R.layout.item_my, list, { v, i ->
            v.findViewById<TextView>(R.id.item).text = list[i].title
            v.findViewById<TextView>(R.id.item).setCompoundDrawablesRelativeWithIntrinsicBounds(
                list[i].resId, 0, R.mipmap.ic_gengduoda, 0
            )
            v.setOnClickListener {
                // Indices outside 0 to 5 match no branch, so such a click does nothing; index 3
                // opens MyOrderActivity.
                when (i) {
                    0 -> {
                        startActivity(Intent(pageRecyclerView.context,MyFavoriteActivity::class.java))
                    }
                    1->{
                        startActivity(Intent(pageRecyclerView.context,MyIssueActivity::class.java))
                    }
                    2->{
                        startActivity(Intent(pageRecyclerView.context,MyPaidContentActivity::class.java))
                    }
                    3->{
                        startActivity(Intent(pageRecyclerView.context,MyOrderActivity::class.java))
                    }
                    4->{
                        startActivity(Intent(pageRecyclerView.context,IMActivity::class.java))
                    }
                    5->{
                        startActivity(Intent(pageRecyclerView.context,SettingActivity::class.java))
                    }
                }
            }
        })

        /**
         * This is called only after every addItem registration above.
         */
        pageRecyclerView.initPage(1)
        return view
    }

    /**
     * With ThreadMode.MAIN, EventBus delivers these events on the UI thread, which the view
     * lookups and notify calls below run on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        when (msg.what) {
            Msg.MSG_UPDATE_PATIENT -> {
                // contentView comes from BaseFragment; the null last argument is not a Boolean, so
                // the header's payload binder makes no change for it.
                contentView.findViewById<PageRecyclerView>(R.id.pageRecyclerView)
                    .notifyItemChanged(0, 0, null)
            }
            Msg.MSG_UPDATE_PATIENT_NUM -> {
                // A true argument takes the Boolean branch of the header's payload binder, which
                // rewrites the sign-in days, coupon and points text and leaves the avatar and name
                // as they were.
                contentView.findViewById<PageRecyclerView>(R.id.pageRecyclerView)
                    .notifyItemChanged(0, 0, true)
            }
        }
    }
}
