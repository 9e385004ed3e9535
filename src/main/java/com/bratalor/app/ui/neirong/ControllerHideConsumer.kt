package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.LinearLayout
import com.bratalor.app.R
import io.reactivex.functions.Consumer

internal class ControllerHideConsumer(private val listener: ControllerToggleListener) : Consumer<Long> {
	override fun accept(aLong: Long?) {
		// Each controllersHideTimer emission hides the controls; the emitted value is ignored.
		listener.activity.findViewById<LinearLayout>(R.id.videoControllers).setVisibility(View.INVISIBLE)
	}
}
