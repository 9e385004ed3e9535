package com.jallarix.common.http

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit of the app. Every request carries the token in the "token" header.
 *
 * The setting "bratalor.host" (a system property such as http://127.0.0.1:8080) points every host
 * the app names (the base URL, the upload host, the IM host) at another service; unset, the named
 * hosts are used.
 */
object ApiClient {
    const val BASE_URL = "https://api.app.example/"
    const val HOST_SETTING = "bratalor.host"
    private val namedHosts = setOf("api.app.example", "dev.portal.example")

    @Volatile
    private var token = ""

    fun setToken(token: String) {
        this.token = token
    }

    /** The given URL, moved to the host of the setting when it names one of the app's hosts. */
    fun url(named: String): String {
        val host = System.getProperty(HOST_SETTING) ?: return named
        val web = named.startsWith("ws")
        val parsed = HttpUrl.parse(if (web) named.replaceFirst("ws", "http") else named) ?: return named
        if (parsed.host() !in namedHosts) return named
        val target = HttpUrl.parse(host) ?: return named
        val moved = parsed.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString()
        return if (web) moved.replaceFirst("http", "ws") else moved
    }

    val retrofit: Retrofit by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                chain.proceed(request.newBuilder()
                    .url(url(request.url().toString()))
                    .header("token", token)
                    .build())
            }
            .build()
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}
