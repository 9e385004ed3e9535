// Stands in for ImmersionBar 2.x's OnKeyboardListener (com.gyf.barlibrary): told when the soft
// keyboard shows or hides.
package com.gyf.barlibrary

fun interface OnKeyboardListener {
    fun onKeyboardChange(isPopup: Boolean, keyboardHeight: Int)
}
