package com.jallarix.common.extutil

import android.content.Context
import android.widget.Toast

/**
 * Short toasts; nothing shows without a context.
 */
object ToastUtil {

    fun showToast(context: Context?, msg: String?) {
        context ?: return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
