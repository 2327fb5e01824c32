/*
 * Carries a note's id, title, size, dirty flag and optional source across Parcel boundaries,
 * writing five fields in the order createFromParcel reads them.
 */
package com.obnevio.ai.talk.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TalkAiNoteInfo(
    val guid: String,
    val title: String,
    val size: Long,
    var isDirty: Boolean,
    val source: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(title)
        parcel.writeLong(size)
        parcel.writeInt(if (isDirty) 1 else 0)
        parcel.writeString(source)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TalkAiNoteInfo> {
        override fun createFromParcel(parcel: Parcel): TalkAiNoteInfo {
            // guid and title are force-unwrapped, so a parcel holding null in either slot throws
            // here. isDirty is rebuilt from its 1/0 encoding.
            return TalkAiNoteInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TalkAiNoteInfo?> {
            return arrayOfNulls(size)
        }
    }
}
