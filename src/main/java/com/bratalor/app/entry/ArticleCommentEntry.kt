/*
 * Holds one comment with its child comments and can travel between Android components as a
 * Parcelable. Reads are positional, so writeToParcel and the Parcel constructor must keep the same
 * field order and types; null strings read back become empty.
 */
package com.bratalor.app.entry

import android.os.Parcel
import android.os.Parcelable

data class ArticleCommentEntry(
    val children: List<ChildArticleCommentEntry>,
    val content: String,
    val created_at: String,
    val head_img: String,
    val id: Int,
    val is_list: Int,
    val p_id: Int,
    val patient_id: Int,
    val patient_name: String,
    val type: Int
) : Parcelable {
    // Children are not parcelled; a restored entry starts with none.
    constructor(parcel: Parcel) : this(
        emptyList(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt()
    ) {
    }

    /**
     * Writes nine fields in order, leaving out children; swapping any two here without changing
     * the constructor would misalign every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeString(created_at)
        parcel.writeString(head_img)
        parcel.writeInt(id)
        parcel.writeInt(is_list)
        parcel.writeInt(p_id)
        parcel.writeInt(patient_id)
        parcel.writeString(patient_name)
        parcel.writeInt(type)
    }

    /**
     * Returns 0 because no written field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework locates this object by the name CREATOR when rebuilding entries from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ArticleCommentEntry> {
        override fun createFromParcel(parcel: Parcel): ArticleCommentEntry {
            return ArticleCommentEntry(parcel)
        }

        /**
         * Returns an all-null array that the framework fills when unparcelling arrays.
         */
        override fun newArray(size: Int): Array<ArticleCommentEntry?> {
            return arrayOfNulls(size)
        }
    }
}
