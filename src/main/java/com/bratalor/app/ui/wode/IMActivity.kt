/*
 * Runs a customer-service chat screen over a WebSocket. On creation it configures the RxWebSocket
 * client, subscribes to the socket and marks this category's unread messages as read through
 * MessageManager. Once the socket opens, the screen logs in, asks for page 1 of the history and
 * sends a clear request. Every JSON frame with ret 0 is then dispatched by its action field, and
 * list replies are put in front of listMessage. MyAdapter draws listMessage below a header row
 * that also shows the load-more state, and scrolling to that row asks for the next page through
 * mOnLoadMoreListener.
 */
package com.bratalor.app.ui.wode

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dhh.rxlifecycle2.RxLifecycle
import com.dhh.websocket.Config
import com.dhh.websocket.RxWebSocket
import com.dhh.websocket.WebSocketSubscriber
import com.bratalor.app.R
import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.MessageManager
import com.bratalor.app.common.Msg
import com.bratalor.app.common.PatientBaseActivity
import com.bratalor.app.http.Api
import com.bratalor.app.util.ImageUtils
import com.bratalor.app.websocket.BaseReq
import com.bratalor.app.websocket.ClearReq
import com.bratalor.app.websocket.LoginCB
import com.bratalor.app.websocket.LoginReq
import com.bratalor.app.websocket.MessageCB
import com.bratalor.app.websocket.MessageReq
import com.bratalor.app.websocket.MsgListReq
import com.google.gson.Gson
import com.vise.log.ViseLog
import com.jallarix.common.extutil.ToastUtil
import com.jallarix.common.http.ApiClient
import com.jallarix.common.ui.ShowImageDialog
import com.jallarix.common.widget.MyItemAnimator
import com.jallarix.common.widget.RecyclerOnScrollerListener
import com.jallarix.common.widget.VH
import com.jallarix.common.widget.footerView.SimpleFooterView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_im.*
import okhttp3.OkHttpClient
import okhttp3.WebSocket
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Holds the socket, the message list and the paging state that the socket callbacks and MyAdapter
 * share. The socket callbacks are observed on the main thread, so they can touch the adapter and
 * views directly.
 */
class IMActivity : PatientBaseActivity() {

    /**
     * Assigned only in onOpen. Any later onOpen replaces it, so sends always use the newest
     * socket.
     */
    private lateinit var webSocket: WebSocket
    /**
     * Messages in adapter order: adapter position p shows element p - 1, because position 0 is the
     * header. Each fetched page is put in front of what is already held, and a reply for page 1
     * empties the list first.
     */
    private val listMessage = mutableListOf<MessageCB>()
    private lateinit var myAdapter: MyAdapter

    /**
     * Every connect() call subscribes to this address.
     */
    private val URL = ApiClient.url("wss://api.app.example/appim/")
    private val gson = Gson()

    /**
     * Connection id taken from the server's login reply. It stays 0 until that reply arrives, and
     * sendMsg puts whatever value is current into each MessageReq.
     */
    private var fd: Int = 0

    /**
     * View-type codes returned by getItemViewType. HEADER_VIEW is used only for position 0, and
     * PATIENT_QUESTION is the fallback for rows whose role and post type match no other case.
     */
    companion object {
        private const val PATIENT_QUESTION = 0
        private const val PATIENT_TEXT = 1
        private const val PATIENT_IMAGE = 2
        private const val PATIENT_RADIO = 3
        private const val DOCTOR_TEXT = 4
        private const val DOCTOR_IMAGE = 5
        private const val DOCTOR_RADIO = 6
        private const val SYSTEM = 7
        private const val HEADER_VIEW = 8

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im)

        toolbarTitle.text = "客服"
        toolbarSubtitle.text = ""
        toolbarBack.setOnClickListener {
            finish()
        }

        // The client is set globally on RxWebSocket before connect() subscribes, so this ping
        // interval and the 2-second reconnect interval apply to this connection.
        val okClient = OkHttpClient.Builder().pingInterval(1, TimeUnit.SECONDS).build()
        RxWebSocket.setConfig(
            Config.Builder()
                .setClient(okClient) //  ping包含只有保持和服务器长连接的作用
                .setShowLog(false, "IM")
                .setReconnectInterval(2, TimeUnit.SECONDS)
                .build()
        )
        // This is the only selection, and its id 1 is what the panel's click handler maps to the
        // image flow.
        listSelection.add(Selection("添加图片", R.drawable.ic_tianjiatupian, 1))
        // connect() must run here because getMessageList and readMessageList need the socket that
        // onOpen stores.
        connect()
        readMsg()

        // Only the IME send action sends a message, and every action returns true so the editor
        // treats it as handled. Empty input only shows a toast and leaves the field as it is.
        inputText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (inputText.text.isNullOrEmpty()) {
                    ToastUtil.showToast(this, "不能发送空消息")
                    return@setOnEditorActionListener true
                }
                // Type 0 is sent as a "text" post. The field is cleared even when sendMsg drops
                // the message because no socket is open yet.
                sendMsg(0, inputText.text.toString())
                inputText.setText("")

            }

            return@setOnEditorActionListener true

        }
        // Shows or hides the tools panel with each press.
        moreToolsBtn.setOnClickListener {
            bottomPageRecyclerView.visibility =
                    if (bottomPageRecyclerView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        audioBtn.visibility = View.GONE

        myAdapter = MyAdapter()
        pageRecyclerView.itemAnimator = MyItemAnimator()
        // With stackFromEnd, a short conversation sits at the bottom next to the input instead of
        // at the top.
        pageRecyclerView.layoutManager = LinearLayoutManager(this).apply {
            stackFromEnd = true
        }
        pageRecyclerView.adapter = myAdapter
        // The page number from the scroll listener replaces page before the request. The list
        // reply then compares it with 1 to decide between replacing the list and prepending to it.
        myAdapter.mOnLoadMoreListener = { page ->
            this.page = page
            getMessageList()
        }

        with(bottomPageRecyclerView) {
            // Tapping the item with id 1 starts ImageUtils' storage-permission step. The results
            // come back to this screen through onRequestPermissionsResult and onActivityResult,
            // which pass them on to ImageUtils.
            addItem(1, R.layout.item_consult_selection, listSelection) { v, i ->
                val selection = listSelection[i]
                v.findViewById<ImageView>(R.id.selectionIcon).setImageResource(selection.imageRes)
                v.findViewById<TextView>(R.id.selectionName).text = selection.name
                v.setOnClickListener {
                    when (selection.id) {
                        1 -> ImageUtils.autoObtainStoragePermission(this@IMActivity)
                    }
                }
            }
            initPage(4)
        }

    }

    /**
     * Type 1 is sent as "img" and any other type as "text". The request is built first, and then
     * the method returns without sending if no socket is open yet. A sent message is not added to
     * the list here; the server's "send" reply reloads page 1, so it appears only after that round
     * trip.
     */
    internal fun sendMsg(type: Int, content: String) {
        val data = MessageReq(fd, content, if (type == 1) "img" else "text", LoginManager.patientId())
        val req = BaseReq("Chat", data, "sendByPatient")
        if (!::webSocket.isInitialized) return
        webSocket.send(Gson().toJson(req))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ImageUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picked image file is uploaded. Only the first returned URL is sent, as an image
        // message, and a null or empty result sends nothing.
        ImageUtils.onActivityResult(this, requestCode, resultCode, data) { bitmap, file ->
            Api.uploadImage(file) {
                if (!it.isNullOrEmpty())
                    sendMsg(1, it[0].url)
            }
        }
    }


    /**
     * Fetches the "msg_kefu" message list and marks each entry with isRead 0 as read, one call per
     * entry. A null response or null list does nothing.
     */
    private fun readMsg() {
        MessageManager.getMessageList("msg_kefu") {
            it?.list?.forEach {
                if (it.isRead == 0)
                    MessageManager.readMessage(it.id)
            }
        }
    }

    private fun connect() {
        RxWebSocket.get(URL)
            .compose(RxLifecycle.with(this@IMActivity).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : WebSocketSubscriber() {
                // The socket must be stored before any send. getMessageList and readMessageList
                // use the lateinit field, which throws if read before the first onOpen; sendMsg
                // drops what is sent before it.
                override fun onOpen(webSocket: WebSocket) {
                    this@IMActivity.webSocket = webSocket
                    // Login is sent first, so later requests on this socket follow it. Then the
                    // paging state is reset to page 1, so the coming list reply replaces whatever
                    // was held before.
                    this@IMActivity.webSocket.let {
                        val data = LoginReq(LoginManager.patientId())
                        val req = BaseReq("User", data, "login")
                        it.send(gson.toJson(req))
                        page = 1
                        myAdapter.setCanLoadMore(true)
                        getMessageList()
                        readMessageList()
                    }

                }

                override fun onMessage(text: String) {
                    // JSONObject, getInt and getString throw on text that is not JSON or on a
                    // missing key, so every frame must carry ret, and every successful frame must
                    // also carry action.
                    val jo = JSONObject(text)
                    val ret = jo.getInt("ret")
                    // Frames with a non-zero ret are only logged and change nothing on screen.
                    if (ret != 0) {
                        ViseLog.d(jo)
                        return
                    }
                    val action = jo.getString("action")
                    when (action) {
                        "login" -> {
                            val cb = gson.fromJson(jo.getString("data"), LoginCB::class.java)
                            // Stores the connection id that sendMsg attaches to each outgoing
                            // message.
                            fd = cb.fd
                        }
                        "list" -> {
                            val msgCbs = gson.fromJson(
                                jo.getString("data"),
                                Array<MessageCB>::class.java
                            )
                            // The reply's page object gives count, which is compared with the
                            // number of rows returned, and index, the page the server answered.
                            val page = jo.getJSONObject("page")
                            ViseLog.d(page)
                            val count = page.getInt("count")
                            val current = page.getInt("index")
                            // this@IMActivity is needed because the local page JSONObject shadows
                            // the activity's page counter.
                            if (this@IMActivity.page == 1) {
                                listMessage.clear()
                            }
                            // A first page that returns exactly 20 rows sets stackFromEnd back to
                            // true, so the newest rows stay anchored at the bottom.
                            if (current == 1 && msgCbs.size == 20)
                                (pageRecyclerView.layoutManager as LinearLayoutManager).stackFromEnd = true
                            // Puts the reply in front of the rows already held. For example, held
                            // [a, b] and reply [x, y] become [x, y, a, b].
                            val listTemp = listMessage.toList()
                            listMessage.clear()
                            listMessage.addAll(msgCbs)
                            listMessage.addAll(listTemp)
                            // A reply whose size equals count is taken to mean more pages may
                            // follow. The new rows take adapter positions 1 to n, so scrolling to
                            // position n (20 for a 20-row page) keeps the last new row in view,
                            // just above the rows shown before. A shorter reply turns load-more
                            // off, and the header then shows the no-more state.
                            if (msgCbs.size == count) {
                                myAdapter.setCanLoadMore(true)
                                myAdapter.notifyDataSetChanged()
                                pageRecyclerView.scrollToPosition(msgCbs.size)
                            } else {
                                myAdapter.setCanLoadMore(false)
                                myAdapter.notifyDataSetChanged()
                            }
                            // On page 1 the view jumps to the last row, which is the newest.
                            if (this@IMActivity.page == 1) {
                                pageRecyclerView.scrollToPosition(myAdapter.itemCount - 1)
                            }
                        }
                        "push_list" -> {
                            page = 1
                            myAdapter.setCanLoadMore(true)
                            getMessageList()
                        }
                        "send" -> {
                            page = 1
                            myAdapter.setCanLoadMore(true)
                            getMessageList()
                        }
                        "clear" -> {
                            // The reply to readMessageList's clear request refreshes the message
                            // categories through MessageManager.
                            MessageManager.getMessageCategory()
                        }
                    }
                }
            })
    }

    /**
     * Sends a "clear" request for this patient in the "patient" role. Its reply comes back with
     * action "clear".
     */
    private fun readMessageList() {

        val data = ClearReq(LoginManager.patientId(), "patient")
        val req = BaseReq("Chat", data, "clear")
        webSocket.send(gson.toJson(req))

    }

    /**
     * The page number that the next getMessageList call asks for. It is set by the load-more
     * listener and reset to 1 on open, on push_list and on send.
     */
    private var page = 1

    /**
     * Asks for one page with listByTheme. The rows arrive later in onMessage under action "list".
     */
    private fun getMessageList() {
        val data = MsgListReq(LoginManager.patientId(), page)
        val req = BaseReq("Chat", data, "listByTheme")
        webSocket.send(gson.toJson(req))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMsgOnMain(msg: Msg) {
        when (msg.what) {

        }
    }

    /**
     * One entry in the tools panel: its label, its icon and the id that the click handler switches
     * on.
     */
    data class Selection(
        val name: String,
        val imageRes: Int,
        val id: Int
    )

    /**
     * Created when the adapter is attached to the RecyclerView and removed when it is detached, so
     * it is null outside that span.
     */
    private var mOnScrollListener: RecyclerOnScrollerListener? = null
    internal val listSelection = mutableListOf<Selection>()
    /**
     * Copy of the load-more flag, kept so that onBindViewHolder can pick the header state even
     * while no scroll listener exists.
     */
    private var isCanLoadMore = true

    inner class MyAdapter : RecyclerView.Adapter<VH>() {
        /**
         * One extra row for the header at position 0, so an empty list still shows one item.
         */
        override fun getItemCount() = listMessage.size + 1

        /**
         * Matches role_type against "patient" and "kefu" and post_type against text, img and
         * audio; role "else" gives SYSTEM. Any other pair falls through to PATIENT_QUESTION. For
         * example, role "kefu" with post "video" gets PATIENT_QUESTION.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return HEADER_VIEW
            } else {
                val m = listMessage[position - 1]
                val roleType = m.role_type
                val postType = m.post_type
                if (roleType == "patient" && postType == "text") {
                    return PATIENT_TEXT
                } else if (roleType == "patient" && postType == "img") {
                    return PATIENT_IMAGE
                } else if (roleType == "patient" && postType == "audio") {
                    return PATIENT_RADIO
                } else if (roleType == "kefu" && postType == "text") {
                    return DOCTOR_TEXT
                } else if (roleType == "kefu" && postType == "img") {
                    return DOCTOR_IMAGE
                } else if (roleType == "kefu" && postType == "audio") {
                    return DOCTOR_RADIO
                } else if (roleType == "else") {
                    return SYSTEM
                }
            }

            return PATIENT_QUESTION
        }

        var mOnLoadMoreListener: ((page: Int) -> Unit)? = null

        /**
         * Creates the scroll listener, which forwards each page it reports to mOnLoadMoreListener.
         * Load-more starts enabled only if at least 20 messages are already held.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)

            mOnScrollListener =
                    object : RecyclerOnScrollerListener(recyclerView) {
                        override fun onLoadMore(currentPage: Int) {
                            mOnLoadMoreListener?.invoke(currentPage)
                        }

                    }
            mOnScrollListener?.let {
                recyclerView.addOnScrollListener(it)
                if (listMessage.size < 20) {
                    setCanLoadMore(false)
                } else {
                    setCanLoadMore(true)
                }
            }
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            if (mOnScrollListener != null) {
                recyclerView.removeOnScrollListener(mOnScrollListener ?: return)
            }
            mOnScrollListener = null
        }

        /**
         * Also clears the listener's loading flag, so that the next scroll to the top can ask for
         * a page again.
         */
        fun setCanLoadMore(can: Boolean) {
            isCanLoadMore = can
            mOnScrollListener?.setCanLoadMore(can)
            mOnScrollListener?.setLoading(false)
        }

        /**
         * The header row is a SimpleFooterView, and each message type inflates its own layout:
         * left-hand layouts for kefu rows and right-hand layouts for patient rows.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return when (viewType) {
                HEADER_VIEW -> {
                    VH(SimpleFooterView(this@IMActivity))
                }
                DOCTOR_TEXT -> VH(
                    LayoutInflater.from(this@IMActivity).inflate(
                        R.layout.item_msg_text_left,
                        parent,
                        false
                    )
                )
                DOCTOR_IMAGE -> VH(
                    LayoutInflater.from(this@IMActivity).inflate(
                        R.layout.item_msg_image_left,
                        parent,
                        false
                    )
                )
                DOCTOR_RADIO -> VH(
                    LayoutInflater.from(this@IMActivity).inflate(
                        R.layout.item_msg_radio_left,
                        parent,
                        false
                    )
                )
                PATIENT_TEXT -> VH(
                    LayoutInflater.from(this@IMActivity).inflate(
                        R.layout.item_msg_text_right,
                        parent,
                        false
                    )
                )
                PATIENT_IMAGE -> VH(
                    LayoutInflater.from(this@IMActivity).inflate(
                        R.layout.item_msg_image_right,
                        parent,
                        false
                    )
                )
                PATIENT_RADIO -> VH(
                    LayoutInflater.from(this@IMActivity).inflate(
                        R.layout.item_msg_radio_right,
                        parent,
                        false
                    )
                )
                PATIENT_QUESTION -> VH(
                    LayoutInflater.from(this@IMActivity).inflate(
                        R.layout.item_my_consult,
                        parent,
                        false
                    )
                )
                SYSTEM -> {
                    VH(LayoutInflater.from(this@IMActivity).inflate(R.layout.item_msg_system, parent, false))
                }
                else -> {
                    VH(View(this@IMActivity))
                }
            }
        }

        /**
         * The header shows either the loading or the no-more state, depending on isCanLoadMore.
         * Every other row reads its message at position - 1.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            val type = getItemViewType(position)
            if (type == HEADER_VIEW) {
                if (isCanLoadMore) {
                    (holder.v as SimpleFooterView).onLoadingMore()
                } else {
                    (holder.v as SimpleFooterView).onNoMore("")
                }
                return
            }
            val v = holder.v
            val cb = listMessage[position - 1]
            when (type) {

                // Patient rows load user_img as a round avatar, and kefu rows load kefu_img. Both
                // use the same placeholder while loading.
                PATIENT_TEXT -> {
                    v.findViewById<TextView>(R.id.textRightTime).text = cb.create_time
                    Glide.with(this@IMActivity)
                        .load(cb.user_img)
                        .placeholder(R.mipmap.ic_gr_mrentx)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(v.findViewById<ImageView>(R.id.textRightHeadImage))
                    v.findViewById<TextView>(R.id.textRight).text = cb.post
                }
                PATIENT_IMAGE -> {
                    v.findViewById<TextView>(R.id.imageRightTime).text = cb.create_time
                    Glide.with(this@IMActivity)
                        .load(cb.user_img)
                        .placeholder(R.mipmap.ic_gr_mrentx)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(v.findViewById<ImageView>(R.id.imageRightHeadImage))

                    // The picture is drawn without Glide's transform. Tapping it opens
                    // ShowImageDialog with the message's post as the "url" argument.
                    Glide.with(this@IMActivity)
                        .load(cb.post)
                        .dontTransform()
                        .into(v.findViewById<ImageView>(R.id.imageRight))

                    v.findViewById<ImageView>(R.id.imageRight).setOnClickListener {
                        val showImageDialog = ShowImageDialog()
                        val bundle = Bundle()
                        bundle.putString("url", cb.post)
                        showImageDialog.arguments = bundle
                        showImageDialog.show(supportFragmentManager, "ShowImageDialog")
                    }
                }
                DOCTOR_TEXT -> {
                    v.findViewById<TextView>(R.id.textLeftTime).text = cb.create_time
                    Glide.with(this@IMActivity)
                        .load(cb.kefu_img)
                        .placeholder(R.mipmap.ic_gr_mrentx)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(v.findViewById<ImageView>(R.id.textLeftHeadImage))
                    v.findViewById<TextView>(R.id.textLeft).text = cb.post
                }
                DOCTOR_IMAGE -> {
                    v.findViewById<TextView>(R.id.imageLeftTime).text = cb.create_time
                    Glide.with(this@IMActivity)
                        .load(cb.kefu_img)
                        .placeholder(R.mipmap.ic_gr_mrentx)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(v.findViewById<ImageView>(R.id.imageLeftHeadImage))
                    Glide.with(this@IMActivity)
                        .load(cb.post)
                        .dontTransform()
                        .into(v.findViewById<ImageView>(R.id.imageLeft))
                    v.findViewById<ImageView>(R.id.imageLeft).setOnClickListener {
                        val showImageDialog = ShowImageDialog()
                        val bundle = Bundle()
                        bundle.putString("url", cb.post)
                        showImageDialog.arguments = bundle
                        showImageDialog.show(supportFragmentManager, "ShowImageDialog")
                    }
                }
                // System rows show only a label and the creation time on two lines.
                SYSTEM -> {
                    v.findViewById<TextView>(R.id.systemTime).text = "系统消息\n" + (cb.create_time)
                }

            }
        }
    }
}
