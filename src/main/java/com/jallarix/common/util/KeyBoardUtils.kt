/*
 * Both calls get the InputMethodManager from the given context and stop when the context or the
 * service is missing; closing uses the field's window token.
 */
package com.jallarix.common.util

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Shows and hides the soft keyboard for an input field.
 */
object KeyBoardUtils {

    fun openKeybord(editText: EditText, context: Context?) {
        // Focus is requested even when no keyboard service is found.
        editText.requestFocus()
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun closeKeybord(editText: EditText, context: Context?) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
