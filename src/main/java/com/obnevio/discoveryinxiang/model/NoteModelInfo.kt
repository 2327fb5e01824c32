/*
 * Holds one note module from a JSON reply and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the id, the title, the picture url, the note count and then
 * each note as a Serializable. Creator.createFromParcel reads them back in that same order, so
 * both methods must change together.
 */
package com.obnevio.discoveryinxiang.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class NoteModelInfo(
    @SerializedName("moduleId") val moduleId: Int,
    @SerializedName("title") val title: String,
    @SerializedName("picUrl") val picUrl: String,
    @SerializedName("notes") val notes: ArrayList<NoteFeedsItem>
) : Parcelable {

    /**
     * Not written to the parcel, so a restored copy always starts false.
     */
    var hadTrack: Boolean = false

    class Creator : Parcelable.Creator<NoteModelInfo> {
        override fun createFromParcel(parcel: Parcel): NoteModelInfo {
            val moduleId = parcel.readInt()
            val title = parcel.readString()!!
            val picUrl = parcel.readString()!!
            val size = parcel.readInt()
            val list = ArrayList<NoteFeedsItem>(size)
            var count = 0
            // Reads exactly the count written first; a list of three notes loops three times.
            while (count != size) {
                list.add((parcel.readSerializable() as NoteFeedsItem))
                count++
            }
            return NoteModelInfo(moduleId, title, picUrl, list)
        }

        override fun newArray(size: Int): Array<NoteModelInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoteModelInfo> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(moduleId)
        dest.writeString(title)
        dest.writeString(picUrl)
        val list = notes
        dest.writeInt(list.size)
        list.forEach {
            dest.writeSerializable(it)
        }
    }
}
