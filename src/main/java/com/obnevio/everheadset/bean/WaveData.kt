/*
 * Volume samples with a time difference, passed as a Parcelable. The list is written through Java
 * serialization and the long comes after it, in the same order the reader expects.
 */
package com.obnevio.everheadset.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.util.LinkedList

@Keep
data class WaveData(val volumes: LinkedList<Int>, val timeDiff: Long):Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(volumes)
        out.writeLong(timeDiff)
    }
    companion object CREATOR : Parcelable.Creator<WaveData> {
        override fun createFromParcel(parcel: Parcel): WaveData {
            // The cast assumes the serializable value read first is the LinkedList that
            // writeToParcel wrote.
            return WaveData(parcel.readSerializable() as LinkedList<Int>, parcel.readLong())
        }
        override fun newArray(size: Int): Array<WaveData?> =arrayOfNulls(size)
    }
}
