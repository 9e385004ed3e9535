package com.bratalor.app.ui.neirong

import com.bratalor.app.common.LoginManager

internal object PatientInfoRefresher : (Boolean) -> Unit {
	override fun invoke(gotIntegral: Boolean) {
		// Only points granted refresh patient info, with PostMsgAction as the follow-up.
		if (gotIntegral) LoginManager.updatePatientInfo(PostMsgAction)
	}
}
