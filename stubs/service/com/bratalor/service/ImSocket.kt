/*
 * The IM WebSocket of the service stand-in (path /appim/), speaking the protocol of
 * ui/wode/IMActivity: BaseReq {class, data, action} in, BaseCB {ret, action, msg, data, page} out.
 */
package com.bratalor.service

import com.bratalor.app.websocket.BaseCB
import com.bratalor.app.websocket.ClearReq
import com.bratalor.app.websocket.LoginCB
import com.bratalor.app.websocket.LoginReq
import com.bratalor.app.websocket.MessageCB
import com.bratalor.app.websocket.MessageReq
import com.bratalor.app.websocket.MsgListReq
import com.bratalor.app.websocket.PageCB
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

internal class ImSocket(private val gson: Gson) {
    private class Connection(val socket: WebSocket, val fd: Int) { var userId = 0 }

    private val connections = ArrayList<Connection>()
    private val chats = HashMap<Int, MutableList<MessageCB>>()
    private var nextFd = 1
    private var nextId = 1

    @Synchronized
    fun clear() {
        chats.clear()
    }

    fun listener(): WebSocketListener = object : WebSocketListener() {
        private lateinit var connection: Connection

        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(this@ImSocket) { connection = Connection(webSocket, nextFd++); connections.add(connection) }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            synchronized(StandInService) { synchronized(this@ImSocket) { handle(connection, text) } }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            synchronized(this@ImSocket) { connections.remove(connection) }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            synchronized(this@ImSocket) { connections.remove(connection) }
        }
    }

    private fun send(c: Connection, action: String, data: Any?, page: PageCB? = null, ret: Int = 0, msg: String = "") {
        c.socket.send(gson.toJson(BaseCB(data, action, msg, ret, page)))
    }

    private fun handle(c: Connection, text: String) {
        val req = JsonParser.parseString(text).asJsonObject
        val data = req.get("data") ?: JsonObject()
        val state = StandInService.state
        when (req.get("class")?.asString + "/" + req.get("action")?.asString) {
            "User/login" -> {
                val p = state.patients[gson.fromJson(data, LoginReq::class.java).userid]
                    ?: return send(c, "login", null, ret = 1, msg = "用户不存在")
                c.userId = p.id
                send(c, "login", LoginCB(p.birth, p.loginTime, c.fd, p.headImg, p.id, (System.currentTimeMillis() / 1000).toInt(),
                    p.phone, 0, p.sex, "online", p.token, "", p.loginTime, p.id, p.name, "patient"))
            }
            "Chat/listByTheme" -> {
                val body = gson.fromJson(data, MsgListReq::class.java)
                val page = body.page ?: 1
                // Newest page first; each page oldest to newest, as the client stacks pages upward.
                val list = chats[body.user_id].orEmpty().reversed().drop((page - 1) * PAGE).take(PAGE).reversed()
                send(c, "list", list, PageCB(PAGE, page))
            }
            "Chat/sendByPatient" -> {
                val body = gson.fromJson(data, MessageReq::class.java)
                if (c.userId == 0 || body.user_id != c.userId) return send(c, "send", null, ret = 1, msg = "未登录")
                val p = state.patients[c.userId]!!
                val kefu = state.seed.kefu
                chats.getOrPut(p.id) { ArrayList() }.add(MessageCB(state.now(), nextId++, kefu.id, kefu.img, kefu.name, body.post,
                    body.post_type, "patient", p.id, p.headImg, p.name))
                send(c, "send", true)
                connections.filter { it !== c && it.userId == p.id }.forEach { send(it, "push_list", true) }
            }
            "Chat/clear" -> {
                val body = gson.fromJson(data, ClearReq::class.java)
                state.messages.replaceAll { if (it.userId == body.user_id && it.categoryCode == "msg_kefu") it.copy(isRead = 1) else it }
                send(c, "clear", true)
            }
            else -> send(c, req.get("action")?.asString ?: "", null, ret = 1, msg = "未知请求")
        }
    }

    companion object {
        const val PAGE = 20
    }
}
