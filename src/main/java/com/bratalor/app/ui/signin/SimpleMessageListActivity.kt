/*
 * Lists the message categories held in MessageManager.listMessageCategory and opens a detail
 * screen when a row is tapped. Rows are bound straight from that shared list by index, so the
 * screen shows whatever the list holds at bind time. handleMsgOnMain rebinds the rows when a
 * MSG_MESSAGE_LIST_CHANGE message arrives. A row whose categoryCode is "msg_kefu" opens
 * IMActivity; any other row opens MessageListActivity with its code and name.
 */
package com.bratalor.app.ui.signin

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bratalor.app.R
import com.bratalor.app.common.MessageManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.ui.wode.IMActivity
import com.pdog.dimension.dp
import kotlinx.android.synthetic.main.layout_common.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SimpleMessageListActivity : PatientBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)
        toolbarTitle.text = "消息"
        toolbarSubtitle.text = ""
        toolbarBack.setOnClickListener {
            finish()
        }

        //初始化消息分类
        MessageManager.getMessageCategory()

        pageRecyclerView.recyclerView.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL).apply {
            getDrawable(R.drawable.divider)?.let { setDrawable(it) }
        })
        // The binder looks up the entry by position in the same list on every bind, so a refresh
        // picks up the list's current contents.
        pageRecyclerView.addItem(1, R.layout.item_message_head, MessageManager.listMessageCategory) { view, i ->

            view.setPadding(22.dp, 18.dp, 22.dp, 18.dp)
            val entry = MessageManager.listMessageCategory[i]
            Glide.with(this@SimpleMessageListActivity).load(entry.categoryIco).into(view.findViewById<ImageView>(R.id.msgTypeIcon))

            // The badge shows only for a non-empty, non-zero count: "3" displays 3, while null, ""
            // or "0" hide it.
            if (!entry.categoryBedge.isNullOrEmpty() && entry.categoryBedge.toInt() != 0) {
                view.findViewById<TextView>(R.id.unReadCount).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.unReadCount).text = entry.categoryBedge.toString()
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift.
                view.findViewById<TextView>(R.id.unReadCount).visibility = View.INVISIBLE
            }

            view.findViewById<TextView>(R.id.msgType).text = entry.categoryName
            view.findViewById<TextView>(R.id.msgTime).text = entry.latestTime
            view.findViewById<TextView>(R.id.msgContent).text = entry.latestContent

            // The listener captures this bind's entry, so a click uses the category that was shown
            // when the row was bound.
            view.setOnClickListener {
                if (entry.categoryCode == "msg_kefu") {
                    startActivity(Intent(this@SimpleMessageListActivity, IMActivity::class.java))
                } else {
                    startActivity(Intent(this@SimpleMessageListActivity, MessageListActivity::class.java).apply {
                        putExtra("categoryCode", entry.categoryCode)
                        putExtra("title", entry.categoryName)
                    })
                }
            }

        }
        //首次加载page=1
        pageRecyclerView.initPage(1)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {

        when(msg.what) {

            Msg.MSG_MESSAGE_LIST_CHANGE -> {

                // Rebinds all rows from listMessageCategory; this happens only for MSG_MESSAGE_LIST_CHANGE.
                pageRecyclerView.notifyDataSetChanged()

            }

        }


    }

}
