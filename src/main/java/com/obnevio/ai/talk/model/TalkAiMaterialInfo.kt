/*
 * Describes one material file: its identifiers, naming, MIME type, size, hash and sync flag. It is
 * serialized through Parcelable as eight constructor values that createFromParcel rebuilds in the
 * same order.
 */
package com.obnevio.ai.talk.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TalkAiMaterialInfo(
    val materialId: String?,
    val name: String?,
    val fullName: String?,
    val extension: String?,
    val mime: String?,
    val size: Long,
    val hash: String?,
    var isSyncCreate: Boolean
) : Parcelable {

    /**
     * This flag and isPdf are declared outside the constructor, so they are not written to the
     * parcel and come back false after a round trip. Data-class equals, hashCode and copy also
     * ignore them.
     */
    var isWord: Boolean = false

    var isPdf: Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(materialId)
        parcel.writeString(name)
        parcel.writeString(fullName)
        parcel.writeString(extension)
        parcel.writeString(mime)
        parcel.writeLong(size)
        parcel.writeString(hash)
        // The flag travels as 1 or 0 and is restored by comparing the int with zero.
        parcel.writeInt(if (isSyncCreate) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TalkAiMaterialInfo> {
        override fun createFromParcel(parcel: Parcel): TalkAiMaterialInfo {
            return TalkAiMaterialInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TalkAiMaterialInfo?> {
            return arrayOfNulls(size)
        }
    }
}
