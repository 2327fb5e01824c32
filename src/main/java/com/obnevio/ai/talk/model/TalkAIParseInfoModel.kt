/*
 * Holds one parse item's identifiers, name, hash, size and type codes, plus optional note fields.
 * It flattens them into an Android Parcel in a fixed order, and createFromParcel reads them back
 * in that same order.
 */
package com.obnevio.ai.talk.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TalkAIParseInfoModel(
    val guid: String,
    val nameRes: String,
    val hashRes: String,
    val sizeRes: Long,
    val typeInfo: Int,
    val serviceType: Int = 0,
    val noteGuid: String? = null,
    val noteName: String? = null,
    val velviTraId: String? = null,
    val noteShardId: String? = null
) : Parcelable {

    /**
     * Field order here is the wire format. createFromParcel reads the same ten values in exactly
     * this sequence, so adding or reordering a field means changing both sides together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(nameRes)
        parcel.writeString(hashRes)
        parcel.writeLong(sizeRes)
        parcel.writeInt(typeInfo)
        parcel.writeInt(serviceType)
        parcel.writeString(noteGuid)
        parcel.writeString(noteName)
        parcel.writeString(velviTraId)
        parcel.writeString(noteShardId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TalkAIParseInfoModel> {
        /**
         * The first three strings are force-unwrapped because the constructor requires non-null
         * values. A parcel written by writeToParcel holds them, since those properties cannot be
         * null.
         */
        override fun createFromParcel(parcel: Parcel): TalkAIParseInfoModel {
            return TalkAIParseInfoModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TalkAIParseInfoModel?> {
            return arrayOfNulls(size)
        }
    }
}
