/*
 * Stand-in for the app's server (which cannot be had): the REST API of http/ApiService, the image
 * upload host and the IM WebSocket (/appim/) on one MockWebServer at 127.0.0.1, with its state in
 * memory, seeded from stubs/service/seed.json and the files under stubs/service/files/. Used by the
 * tests and by the start command.
 */
package com.bratalor.service

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jallarix.common.http.ApiClient
import com.jallarix.common.http.BaseEntry
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress

/**
 * The service: start() once per JVM, reset() to reseed, smsCode(phone) for the code last sent.
 */
object StandInService {
    private val gson = Gson()
    private var server: MockWebServer? = null
    private var host = ""
    private val routes = ArrayList<Route>()
    internal lateinit var state: State
    internal val im = ImSocket(gson)

    /** Starts the service (once), points the app's hosts at it and answers its base URL. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            val s = MockWebServer()
            s.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
            }
            s.start(InetAddress.getByName("127.0.0.1"), 0)
            host = "http://127.0.0.1:${s.port}"
            server = s
            routes.addAll(Routes.all())
            reset()
        }
        System.setProperty(ApiClient.HOST_SETTING, host)
        return host
    }

    /** Drops every change and reseeds the state from the seed file and the files beside it. */
    @Synchronized
    fun reset() {
        val file = File(System.getProperty("bratalor.seed") ?: "stubs/service/seed.json")
        val seed = file.readText().replace("\"/files/", "\"$host/files/")
        state = State(gson.fromJson(seed, Seed::class.java), host)
        // The files the seed names, beside it under files/ (seed/cat-1.png is served as /files/seed/cat-1.png).
        val files = File(file.parentFile, "files")
        files.walk().filter { it.isFile }.forEach { state.files[it.relativeTo(files).invariantSeparatorsPath] = it.readBytes() }
        im.clear()
    }

    /** The SMS code last sent to this phone (null when none is pending). */
    fun smsCode(phone: String): String? = synchronized(this) { state.smsCodes[phone] }

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val path = url.encodedPath()
        if (path.startsWith("/appim")) return MockResponse().withWebSocketUpgrade(im.listener())
        if (request.method == "GET" && path.startsWith("/files/")) {
            val bytes = synchronized(this) { state.files[path.removePrefix("/files/")] }
                ?: return MockResponse().setResponseCode(404)
            return MockResponse().setBody(Buffer().write(bytes))
        }
        val bytes = request.body.readByteArray()
        val relative = path.removePrefix("/")
        for (route in routes) {
            if (route.method != request.method) continue
            val match = route.pattern.matchEntire(relative) ?: continue
            val query = url.queryParameterNames().associateWith { url.queryParameter(it) ?: "" }
            val call = Call(gson, query, match.groupValues.drop(1), bytes, request.getHeader("Content-Type") ?: "")
            val answer = try {
                BaseEntry(0, "", synchronized(this) { route.handler(state, call) })
            } catch (e: Refusal) {
                BaseEntry(e.code, e.message ?: "", null)
            }
            return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(answer))
        }
        return MockResponse().setResponseCode(404)
    }
}

/** A refused request: answered with a non-zero code and a message for the toast. */
class Refusal(val code: Int, message: String) : RuntimeException(message)

internal class Route(val method: String, path: String, val handler: State.(Call) -> Any) {
    val pattern = Regex(path.replace("{id}", "(\\d+)").replace("{s}", "([^/]+)"))
}

/** One request: its query, path values and body. */
internal class Call(
    private val gson: Gson,
    val query: Map<String, String>,
    val path: List<String>,
    val bytes: ByteArray,
    val contentType: String
) {
    fun q(name: String): String? = query[name]?.takeIf { it.isNotEmpty() }
    fun int(name: String): Int? = q(name)?.toIntOrNull()
    fun pathInt(): Int = path[0].toInt()
    fun json(): JsonElement = JsonParser.parseString(String(bytes, Charsets.UTF_8))

    /** The body as the app's BodyWrapper writes it: {"data": body}. */
    fun <T> body(type: Class<T>): T = gson.fromJson(json().asJsonObject.get("data"), type)
    fun <T> raw(type: Class<T>): T = gson.fromJson(json(), type)
}
