// Stand-in for ViseLog's log destination type (com.vise.log.inner), which no registry serves.
package com.vise.log.inner

/** A place that log lines go to. */
interface Tree {
    fun log(priority: Int, tag: String, message: String)
}
