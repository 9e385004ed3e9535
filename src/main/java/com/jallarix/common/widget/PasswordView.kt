/*
 * An EditText that limits its input in init and reports events through one optional
 * PasswordListener. The TextWatcher reports every text change, and also completion once the length
 * reaches LENGTH. The editor action listener reports the done or enter key with the current text
 * and whether it is complete. Events are dropped until setPasswordListener is called.
 */
package com.jallarix.common.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo

/**
 * Entry of a 6-digit code: digits only, at most 6. Each change calls passwordChange, the sixth
 * digit passwordComplete, the enter key keyEnterPress.
 */
class PasswordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatEditText(context, attrs) {

    interface PasswordListener {
        fun passwordChange(changeText: String?)
        fun keyEnterPress(password: String?, isComplete: Boolean)
        fun passwordComplete()
    }

    private var passwordListener: PasswordListener? = null

    val password: String
        get() = text?.toString() ?: ""

    val isInputComplete: Boolean
        get() = password.length == LENGTH

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // Assigning filters replaces any set from XML, so LENGTH becomes the only length limit.
        filters = arrayOf(InputFilter.LengthFilter(LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                passwordListener?.passwordChange(s?.toString())
                // This fires again on any later change that leaves six digits, not only when the
                // sixth digit is typed.
                if (isInputComplete) passwordListener?.passwordComplete()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                passwordListener?.keyEnterPress(password, isInputComplete)
            }
            // Returning false leaves the default action, such as hiding the keyboard, to the
            // system.
            false
        }
    }

    fun setPasswordListener(listener: PasswordListener) {
        passwordListener = listener
    }

    companion object {
        private const val LENGTH = 6
    }
}
