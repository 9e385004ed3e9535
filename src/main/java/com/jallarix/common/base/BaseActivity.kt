package com.jallarix.common.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.gyf.barlibrary.ImmersionBar
import org.greenrobot.eventbus.EventBus

/**
 * Base of every screen: registers with EventBus while it lives (a subclass has an @Subscribe
 * method) and styles the system bars unless isEnableImmersion() is false.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        if (isEnableImmersion()) ImmersionBar.with(this).init()
    }

    open fun isEnableImmersion(): Boolean = true

    override fun onDestroy() {
        if (isEnableImmersion()) ImmersionBar.with(this).destroy()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
