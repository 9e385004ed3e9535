// Stand-in for CityPicker's listener (com.zaaach.citypicker.adapter), which no registry serves.
package com.zaaach.citypicker.adapter

import com.zaaach.citypicker.model.City

/** Told what the user did with the picker. */
interface OnPickListener {
    /** A city was chosen; [position] is its row in the list. */
    fun onPick(position: Int, data: City?)

    /** The picker was closed without a choice. */
    fun onCancel()

    /** The user asked to locate the device again. */
    fun onLocate()
}
