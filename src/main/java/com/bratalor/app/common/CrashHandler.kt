package com.bratalor.app.common

import org.greenrobot.eventbus.EventBus

object CrashHandler : Thread.UncaughtExceptionHandler{
    override fun uncaughtException(t: Thread?, e: Throwable?) {
        // Msg.MSG_EXIT_APP is posted first; the process is then killed, so this never returns.
        EventBus.getDefault().post(Msg(Msg.MSG_EXIT_APP))
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(1)
    }
}
