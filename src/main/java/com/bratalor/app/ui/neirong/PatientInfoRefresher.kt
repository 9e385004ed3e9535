package com.bratalor.app.ui.neirong

import com.bratalor.app.common.LoginManager

internal object PatientInfoRefresher : (Boolean) -> Unit {
	override fun invoke(isPaySucceed: Boolean) {
		// Only a successful payment refreshes patient info, with PostMsgAction as the follow-up.
		if (isPaySucceed) LoginManager.updatePatientInfo(PostMsgAction)
	}
}
