/*
 * Tapping toggles the video controls between visible and invisible. Any pending hide timer is
 * disposed first, so only showing the controls starts a fresh controllersHideTimer subscription.
 * Its ControllerHideConsumer hides the controls again when the timer fires.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.LinearLayout
import com.bratalor.app.R

internal class ControllerToggleListener(val activity: VideoDetailActivity) : View.OnClickListener {
	override fun onClick(v: View) {
		if (activity.controllersHideDisposable != null) {
			activity.controllersHideDisposable!!.dispose()
		}
		if (activity.findViewById<LinearLayout>(R.id.videoControllers).getVisibility() == View.VISIBLE) {
			activity.findViewById<LinearLayout>(R.id.videoControllers).setVisibility(View.INVISIBLE)
		} else {
			activity.findViewById<LinearLayout>(R.id.videoControllers).setVisibility(View.VISIBLE)
			activity.controllersHideDisposable = activity.controllersHideTimer.subscribe(ControllerHideConsumer(this))
		}
	}
}
