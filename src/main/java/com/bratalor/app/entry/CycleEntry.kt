/*
 * Carries one cycle option through a Parcel, with isChecked sent along as the int 1 or 0.
 */
package com.bratalor.app.entry

import android.os.Parcel
import android.os.Parcelable

/**
 * A treatment cycle from the patient_cycle options; isChecked is the dialog's selection only.
 */
data class CycleEntry(
    val id: Int,
    val name: String,
    var isChecked: Boolean = false
) : Parcelable {
    /**
     * Fields are read in the order they are written. A null name becomes empty, and any int other
     * than 1 reads back as unchecked.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt() == 1
    )

    /**
     * The order must match the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CycleEntry> {
        override fun createFromParcel(parcel: Parcel): CycleEntry {
            return CycleEntry(parcel)
        }

        override fun newArray(size: Int): Array<CycleEntry?> {
            return arrayOfNulls(size)
        }
    }
}
