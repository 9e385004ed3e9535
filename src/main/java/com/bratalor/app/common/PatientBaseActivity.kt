/*
 * Gives every patient screen a main-thread EventBus handler that finishes the activity on
 * app-exit, back-to-main and logout messages. MainActivity is spared on back-to-main and
 * SignInActivity on logout.
 */
package com.bratalor.app.common

import com.bratalor.app.ui.MainActivity
import com.bratalor.app.ui.signin.SignInActivity
import com.jallarix.common.base.BaseActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class PatientBaseActivity : BaseActivity() {

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun handleMsgDefault(msg: Msg) {
        // Any other code falls through untouched, and subclasses may override this open handler.
        when (msg.what) {
            Msg.MSG_EXIT_APP -> finish()
            Msg.MSG_BACK_TO_MAIN -> {
                if (this !is MainActivity) {
                    finish()
                }
            }
            Msg.MSG_LOGOUT -> {
                if (this !is SignInActivity) {
                    finish()
                }
            }
        }
    }
}
