/*
 * Product detail that Android can pass between components by flattening it into a Parcel and
 * rebuilding it through CREATOR.
 */
package com.bratalor.app.entry

import android.os.Parcel
import android.os.Parcelable

data class ProductDetailEntry(
    val cash: String,
    val first_img: String,
    val id: Int,
    val intergral: Int,
    val list_img: String,
    val product_name: String
):Parcelable {
    /**
     * Reads values in exactly the order writeToParcel writes them, and any null string read back
     * becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {

    }

    /**
     * The write order must match the secondary constructor's reads, or every later field is read
     * into the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cash)
        parcel.writeString(first_img)
        parcel.writeInt(id)
        parcel.writeInt(intergral)
        parcel.writeString(list_img)
        parcel.writeString(product_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android can find it when rebuilding instances or arrays
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ProductDetailEntry> {
        override fun createFromParcel(parcel: Parcel): ProductDetailEntry {
            return ProductDetailEntry(parcel)
        }

        override fun newArray(size: Int): Array<ProductDetailEntry?> {
            return arrayOfNulls(size)
        }
    }

}
