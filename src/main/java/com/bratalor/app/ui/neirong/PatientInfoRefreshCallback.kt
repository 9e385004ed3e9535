/*
 * Function object taking a success flag. On true, it asks LoginManager to update patient info and
 * posts an update-patient-num Msg on the default EventBus from the lambda it passes in.
 */
package com.bratalor.app.ui.neirong

import com.bratalor.app.common.LoginManager
import com.bratalor.app.common.Msg
import org.greenrobot.eventbus.EventBus

object PatientInfoRefreshCallback : (Boolean) -> Unit {
  override fun invoke(p1: Boolean) {
    if (p1) {
      LoginManager.updatePatientInfo {
        EventBus.getDefault().post(Msg(Msg.MSG_UPDATE_PATIENT_NUM))
      }
    }
  }

}
