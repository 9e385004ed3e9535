/*
 * Carries one category record and makes it Parcelable, so it can travel in an Intent or Bundle.
 * The Parcel constructor reads fields in the same order that writeToParcel writes them.
 */
package com.bratalor.app.entry

import android.os.Parcel
import android.os.Parcelable

/**
 * A doctor category from the options list (same shape as HomePageBannerEntry); value is its icon.
 */
data class CategoryEntry(
    val created_at: String,
    val id: Int,
    val name: String,
    val others: String,
    val type: String,
    val value: String
) : Parcelable {
    /**
     * Any null string read back becomes empty, so a parcelled record never has null fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * This order must match the Parcel constructor exactly, since reordering would give fields the
     * wrong values on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(created_at)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(others)
        parcel.writeString(type)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryEntry> {
        override fun createFromParcel(parcel: Parcel): CategoryEntry {
            return CategoryEntry(parcel)
        }

        override fun newArray(size: Int): Array<CategoryEntry?> {
            return arrayOfNulls(size)
        }
    }
}
