// Stands in for ImmersionBar 2.x (com.gyf.barlibrary), which no registry serves. It only styles the
// system bars (colours, hiding, keyboard height), so here every call keeps the bars as they are and
// returns this; the keyboard listener is told when the decor view's visible frame shrinks or grows back.
package com.gyf.barlibrary

import android.app.Activity
import android.graphics.Rect
import android.support.v4.app.Fragment

class ImmersionBar private constructor(private val activity: Activity?) {

    fun transparentNavigationBar() = this
    fun transparentBar() = this
    fun fullScreen(isFullScreen: Boolean) = this
    fun hideBar(barHide: BarHide) = this
    fun navigationBarColor(navigationBarColor: Int) = this
    fun setOnKeyboardListener(listener: OnKeyboardListener): ImmersionBar {
        val decor = activity?.window?.decorView ?: return this
        var shown = false
        decor.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect().also { decor.getWindowVisibleDisplayFrame(it) }
            val height = decor.height - frame.bottom
            // A keyboard covers more than a quarter of the window; less is a navigation bar.
            if ((height > decor.height / 4) != shown) {
                shown = !shown
                listener.onKeyboardChange(shown, if (shown) height else 0)
            }
        }
        return this
    }

    fun init() {}
    fun destroy() {}

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ImmersionBar(activity)

        @JvmStatic
        fun with(fragment: Fragment) = ImmersionBar(fragment.activity)
    }
}
