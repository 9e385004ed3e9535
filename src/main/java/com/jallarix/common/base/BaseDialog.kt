package com.jallarix.common.base

import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.gyf.barlibrary.ImmersionBar
import org.greenrobot.eventbus.EventBus

/**
 * Base of the dialogs: a subclass reports the user's choice n with listener?.invoke(n). The
 * listener is set with setListener, which returns the dialog so that show(fm, tag) can follow.
 * Registered with EventBus while it lives.
 */
abstract class BaseDialog : DialogFragment() {

    private var mListener: ((Int) -> Unit)? = null

    val listener: ((Int) -> Unit)?
        get() = mListener

    fun setListener(listener: (Int) -> Unit): BaseDialog {
        mListener = listener
        return this
    }

    open fun isEnableImmersion(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (isEnableImmersion()) ImmersionBar.with(this).init()
    }

    override fun onDestroy() {
        if (isEnableImmersion()) ImmersionBar.with(this).destroy()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
