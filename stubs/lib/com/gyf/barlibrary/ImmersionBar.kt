// Stands in for ImmersionBar 2.x (com.gyf.barlibrary), which no registry serves. It only styles the
// system bars (colours, hiding, keyboard height), so here every call keeps the bars as they are and
// returns this; the keyboard listener is kept but never called.
package com.gyf.barlibrary

import android.app.Activity
import android.support.v4.app.Fragment

class ImmersionBar private constructor() {

    private var keyboardListener: OnKeyboardListener? = null

    fun transparentNavigationBar() = this
    fun transparentBar() = this
    fun fullScreen(isFullScreen: Boolean) = this
    fun hideBar(barHide: BarHide) = this
    fun navigationBarColor(navigationBarColor: Int) = this
    fun setOnKeyboardListener(listener: OnKeyboardListener): ImmersionBar {
        keyboardListener = listener
        return this
    }

    fun init() {}
    fun destroy() {}

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ImmersionBar()

        @JvmStatic
        fun with(fragment: Fragment) = ImmersionBar()
    }
}
