// Stand-in for CityPicker (com.zaaach.citypicker), which no registry serves: a dialog that lists the
// cities it is given (here the located city) and reports the choice. There is no location service
// here, so onLocate is never called.
package com.zaaach.citypicker

import android.app.Activity
import android.app.AlertDialog
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.LocatedCity

/** Builds and shows a city picker over [activity]. */
class CityPicker private constructor(private val activity: Activity) {
    private var located: LocatedCity? = null
    private var listener: OnPickListener? = null

    companion object {
        @JvmStatic
        fun from(activity: Activity) = CityPicker(activity)
    }

    fun setLocatedCity(city: LocatedCity) = apply { located = city }

    fun setOnPickListener(listener: OnPickListener) = apply { this.listener = listener }

    fun show() {
        val cities = listOfNotNull(located)
        var picked = false
        AlertDialog.Builder(activity)
            .setTitle("选择城市")
            .setItems(cities.map { it.name }.toTypedArray()) { _, which ->
                picked = true
                listener?.onPick(which, cities[which])
            }
            .setOnDismissListener { if (!picked) listener?.onCancel() }
            .show()
    }
}
