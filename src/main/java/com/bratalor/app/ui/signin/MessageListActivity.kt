/*
 * Shows one category of messages in a paged list, choosing the row layout and click behaviour from
 * the "categoryCode" extra. onCreate reads the extras, starts the first fetch, registers a row
 * binder for the category, and then calls initPage. updateMessageList refills the shared
 * listMessage from MessageManager and tells the view to drop the old rows and insert the new ones.
 * Every click on an unread message marks it read and then triggers another refresh, which clears
 * its unread dot. A category other than the three handled gets no row binder.
 */
package com.bratalor.app.ui.signin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bratalor.app.R
import com.bratalor.app.common.MessageManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.entry.MessageEntry
import com.bratalor.app.ui.wode.ConversationActivity
import com.bratalor.app.ui.wode.MyOrderDetailActivity
import com.vise.log.ViseLog
import com.jallarix.common.widget.SwipePageRecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageListActivity : PatientBaseActivity() {

    private var title = ""
    private var categoryCode = ""
    /**
     * The same list object is handed to addItem and indexed by position in every binder, so
     * updateMessageList changes its contents in place rather than swapping the list.
     */
    val listMessage = mutableListOf<MessageEntry>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common)
        findViewById<TextView>(R.id.toolbarSubtitle).text = ""
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        categoryCode = intent.getStringExtra("categoryCode")
        title = intent.getStringExtra("title")
        findViewById<TextView>(R.id.toolbarTitle).text = title

        // Requests the messages for the categoryCode set above; the binders below read listMessage
        // whenever rows are bound.
        updateMessageList()


        when (categoryCode) {
            "system" -> {
                // System notices show time, title and subtitle, with no navigation on click.
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).addItem(1, R.layout.item_message_information, listMessage) { view, position ->
                    //系统通知
                    val msgEntry = listMessage[position]
                    view.findViewById<TextView>(R.id.time).text = msgEntry.createdAt
                    view.findViewById<TextView>(R.id.title).text = msgEntry.title
                    view.findViewById<TextView>(R.id.content).text = msgEntry.subTitle
                    // An isRead of 0 means unread and shows the dot; any other value hides it with
                    // INVISIBLE, so the row keeps the dot's space.
                    view.findViewById<ImageView>(R.id.unReadMsg).visibility = if (msgEntry.isRead == 0) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                    // Clicking a message already read does nothing; an unread one is marked read
                    // and the whole list is fetched again.
                    view.setOnClickListener {
                        if (msgEntry.isRead == 0) {
                            MessageManager.readMessage(msgEntry.id) {
                                updateMessageList()
                            }
                        }
                    }
                }
            }
            "trade" -> {
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).addItem(1, R.layout.item_message_system, listMessage) { view, position ->
                    //支付消息
                    val msgEntry = listMessage[position]
                    // Glide is bound to this activity's lifecycle and loads subItemIco into the
                    // row icon.
                    Glide.with(this).load(msgEntry.subItemIco).into(view.findViewById<ImageView>(R.id.msgIcon))

                    view.findViewById<TextView>(R.id.msgTitle).text = msgEntry.subTitle
                    view.findViewById<TextView>(R.id.msgContent).text = msgEntry.subItemTitle
                    view.findViewById<TextView>(R.id.msgTime).text = msgEntry.createdAt
                    view.findViewById<ImageView>(R.id.unReadOrderMsg).visibility = if (msgEntry.isRead == 0) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }

                    view.setOnClickListener {
                        // For trade messages linkUrl is passed as the order number. An empty
                        // linkUrl opens nothing but still lets the read-marking below run.
                        if (msgEntry.linkUrl.isNotEmpty()) {
                            val intent = Intent(this, MyOrderDetailActivity::class.java)
                            intent.putExtra("orderNum", msgEntry.linkUrl)
                            startActivity(intent)
                        }
                        if (msgEntry.isRead == 0) {
                            MessageManager.readMessage(msgEntry.id) {
                                updateMessageList()
                            }
                        }
                    }
                }
            }
            "service_tips" -> {
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).addItem(1, R.layout.item_message_information, listMessage) { view, position ->
                    //服务提醒
                    val msgEntry = listMessage[position]
                    view.findViewById<TextView>(R.id.time).text = msgEntry.createdAt
                    view.findViewById<TextView>(R.id.title).text = msgEntry.title
                    view.findViewById<TextView>(R.id.content).text = msgEntry.subTitle
                    view.findViewById<ImageView>(R.id.unReadMsg).visibility = if (msgEntry.isRead == 0) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                    view.setOnClickListener {
                        if (msgEntry.linkUrl.isNotEmpty()) {
                            // For example, "42" opens the conversation with questionId 42. The
                            // catch keeps a failed parse from skipping the read-marking below.
                            try {
                                // linkUrl holds the question id; non-numeric values are ignored
                                val intent = Intent(this, ConversationActivity::class.java)
                                intent.putExtra("questionId", msgEntry.linkUrl.toInt())
                                startActivity(intent)
                            } catch (e: Exception) {
                            }

                        }
                        if (msgEntry.isRead == 0) {
                            MessageManager.readMessage(msgEntry.id) {
                                updateMessageList()
                            }
                        }
                    }
                }
            }
        }
        // Called after the binder is registered, so the first page is drawn with the category's
        // layout.
        findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).initPage(1)
    }

    /**
     * A null result leaves both listMessage and the rows untouched.
     */
    fun updateMessageList() {
        MessageManager.getMessageList(categoryCode) {
            if (it != null) {
                ViseLog.d(it)
                // The old size is read before clear, so the removal covers every old row and the
                // insert covers every new one. For example, 5 old and 3 new rows give a removal of
                // 5 and then an insert of 3.
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyItemRangeRemoved(0, 0, listMessage.size, false)
                listMessage.clear()
                listMessage.addAll(it.list)
                findViewById<SwipePageRecyclerView>(R.id.pageRecyclerView).notifyItemRangeInserted(0, 0, listMessage.size)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
    }

}
