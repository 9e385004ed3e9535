package com.bratalor.app.common

import org.greenrobot.eventbus.EventBus

object CrashHandler : Thread.UncaughtExceptionHandler{
    override fun uncaughtException(t: Thread?, e: Throwable?) {
        // Msg(1) is posted first; the process is then killed, so this never returns.
        EventBus.getDefault().post(Msg(1))
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(1)
    }
}
