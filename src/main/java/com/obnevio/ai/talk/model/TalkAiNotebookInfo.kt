/*
 * Represents a notebook with its note count and its sync and space flags, parceling only the five
 * constructor values. The extra mutable state declared in the class body stays local to each
 * instance.
 */
package com.obnevio.ai.talk.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TalkAiNotebookInfo(
    val guid: String,
    val name: String,
    val noteCount: Int,
    var isUnSync: Boolean = false,
    val isSpace: Boolean = false
) : Parcelable {
    /**
     * grantStatus, originalGrantStatus and analyzedNoteCount are not written by writeToParcel, so
     * an instance rebuilt from a parcel has false, false and -1 for them. Data-class equality does
     * not compare them.
     */
    var grantStatus: Boolean = false
    var originalGrantStatus: Boolean = false

    var analyzedNoteCount: Int = -1

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(name)
        parcel.writeInt(noteCount)
        parcel.writeInt(if (isUnSync) 1 else 0)
        parcel.writeInt(if (isSpace) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TalkAiNotebookInfo> {
        override fun createFromParcel(parcel: Parcel): TalkAiNotebookInfo {
            return TalkAiNotebookInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TalkAiNotebookInfo?> {
            return arrayOfNulls(size)
        }
    }
}
