/*
 * Device record whose fields Gson maps from the annotated JSON keys, and which can also be passed
 * as a Parcelable. writeToParcel emits a leading marker int, the nine strings in declaration
 * order, then recycled as an int. createFromParcel consumes the marker and reads the same sequence
 * back, so a new field must go at matching positions in both methods. equipmentInfo has a private
 * setter, so code outside the class cannot assign it directly.
 */
package com.obnevio.everheadset.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class SoldeLioDevice : Parcelable {

        @SerializedName("equipmentId")
        var equipmentId: String? = null
        @SerializedName("sn")
        var sn: String? = null
        @SerializedName("expireTime")
        var expireTime: String? = null
        @SerializedName("type")
        var type: String? = null
        @SerializedName("equipmentName")
        var equipmentName: String? = null
        @SerializedName("activeTime")
        var activeTime: String? = null
        @SerializedName("version")
        var version: String? = null
        @SerializedName("vendor")
        var vendor: String? = null
        @SerializedName("equipmentInfo")
        var equipmentInfo: String? = null
            /**
             * Only this class and its companion, including createFromParcel, can assign it; Gson
             * sets the backing field by reflection.
             */
            private set
        var recycled: Boolean = false

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The marker int 1 is written first, followed by every field in declaration order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
        out.writeString(equipmentId)
        out.writeString(sn)
        out.writeString(expireTime)
        out.writeString(type)
        out.writeString(equipmentName)
        out.writeString(activeTime)
        out.writeString(version)
        out.writeString(vendor)
        out.writeString(equipmentInfo)
        // Written as 1 or 0; the reader treats any nonzero value as true.
        out.writeInt(if (recycled) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<SoldeLioDevice> {
        override fun createFromParcel(parcel: Parcel): SoldeLioDevice {
            // Reads the marker back to keep the parcel aligned, then every field in the order
            // they were written.
            parcel.readInt()
            return SoldeLioDevice().apply {
                equipmentId = parcel.readString()
                sn = parcel.readString()
                expireTime = parcel.readString()
                type = parcel.readString()
                equipmentName = parcel.readString()
                activeTime = parcel.readString()
                version = parcel.readString()
                vendor = parcel.readString()
                equipmentInfo = parcel.readString()
                recycled = parcel.readInt() != 0
            }
        }
        override fun newArray(size: Int): Array<SoldeLioDevice?> =arrayOfNulls(size)
    }
}
