/*
 * Holds one comment on a post, with its author and reply list, and lets it pass between Android
 * components as a Parcelable. The reply list is not written to the parcel, so a copy rebuilt from
 * one always has an empty child list.
 */
package com.bratalor.app.entry

import android.os.Parcel
import android.os.Parcelable

data class PostsCommentEntry(
    val child: List<ChildPostsCommentEntry>,
    val content: String,
    val created_at: String,
    val id: Int,
    val patient_id: Int,
    val patient_img: String,
    val patient_name: String
) : Parcelable {
    /**
     * Reads values in exactly the order writeToParcel writes them, and a null string comes back as
     * an empty string.
     */
    constructor(parcel: Parcel) : this(
        emptyList<ChildPostsCommentEntry>(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * Write order must match the reading constructor, since parcels carry no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeString(created_at)
        parcel.writeInt(id)
        parcel.writeInt(patient_id)
        parcel.writeString(patient_img)
        parcel.writeString(patient_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances and typed arrays from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<PostsCommentEntry> {
        override fun createFromParcel(parcel: Parcel): PostsCommentEntry {
            return PostsCommentEntry(parcel)
        }

        override fun newArray(size: Int): Array<PostsCommentEntry?> {
            return arrayOfNulls(size)
        }
    }
}
