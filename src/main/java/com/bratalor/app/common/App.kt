/*
 * Application entry point: on process start it keeps itself in a static reference, sends uncaught
 * exceptions to CrashHandler, sets up ViseLog with output switched off, starts JPush, and restores
 * the saved token into ApiClient.
 */
package com.bratalor.app.common

import android.app.Application
import android.util.Log

import cn.jpush.android.api.JPushInterface

import com.vise.log.ViseLog
import com.vise.log.inner.LogcatTree
import com.jallarix.common.http.ApiClient
import com.jallarix.common.util.SPUtils

class App : Application() {
    companion object {
        lateinit var appContext: App
    }

    override fun onCreate() {
        super.onCreate()
        // Set before anything else in onCreate, so everything after it, and any object reading
        // App.appContext, gets a ready application.
        appContext = this
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler)

        ViseLog.getLogConfig().configAllowLog(false)//是否输出日志
            .configShowBorders(true)//是否排版显示
            .configTagPrefix("ViseLog")//设置标签前缀
            .configFormatTag("%d{HH:mm:ss:SSS} %t %c{-5}")//日志格式
            .configLevel(Log.VERBOSE)//设置日志等级
        ViseLog.plant(LogcatTree())//添加打印日志信息到Logcat的树

        JPushInterface.setDebugMode(false)
        JPushInterface.init(appContext)

        ApiClient.setToken(SPUtils.getString(appContext, "token") ?: "")
    }
}
