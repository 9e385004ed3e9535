// Stand-in for ViseLog (com.vise.log), which no registry serves: formats the message and hands it
// to the planted trees (LogcatTree → android.util.Log), honouring the LogConfig.
package com.vise.log

import android.util.Log
import com.vise.log.inner.Tree
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ViseLog {
    private val config = LogConfig()
    private val trees = mutableListOf<Tree>()

    @JvmStatic
    fun getLogConfig(): LogConfig = config

    /** Adds [tree] to the places that every log line goes to. */
    @JvmStatic
    fun plant(tree: Tree) {
        trees.add(tree)
    }

    /** Logs [message] at debug level. */
    @JvmStatic
    fun d(message: Any?) {
        if (!config.allowLog || Log.DEBUG < config.level || trees.isEmpty()) return
        val caller = Throwable().stackTrace.firstOrNull { it.className != ViseLog::class.java.name }
        val text = if (config.showBorders) "┌────\n│ ${message.toString().replace("\n", "\n│ ")}\n└────" else message.toString()
        val tag = config.tagPrefix + format(config.formatTag, caller)
        trees.forEach { it.log(Log.DEBUG, tag, text) }
    }

    /** Fills %d{date pattern}, %t (thread name) and %c{n} (the caller's class, last n parts if n < 0). */
    private fun format(pattern: String, caller: StackTraceElement?): String =
        Regex("%([dtc])(\\{([^}]*)\\})?").replace(pattern) {
            val arg = it.groupValues[3]
            when (it.groupValues[1]) {
                "d" -> SimpleDateFormat(arg.ifEmpty { "HH:mm:ss" }, Locale.getDefault()).format(Date())
                "t" -> Thread.currentThread().name
                else -> {
                    val parts = (caller?.className ?: "").split('.')
                    val n = arg.toIntOrNull() ?: 0
                    if (n < 0) parts.takeLast(-n).joinToString(".") else parts.joinToString(".")
                }
            }
        }
}
