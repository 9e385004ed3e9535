/*
 * Posts an update-patient-number message on the default EventBus for its subscribers.
 */
package com.bratalor.app.ui.neirong

import com.bratalor.app.common.Msg
import org.greenrobot.eventbus.EventBus

internal object PostMsgAction : () -> Unit {
	override fun invoke() {
		EventBus.getDefault().post(Msg(Msg.MSG_UPDATE_PATIENT_NUM))
	}
}
