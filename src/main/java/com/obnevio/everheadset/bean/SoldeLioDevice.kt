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
             * Only this class can assign it; Gson still fills it through reflection.
             */
            private set
        /**
         * It has no SerializedName, so Gson maps it by field name.
         */
        var recycled: Boolean = false

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the marker int 1 is written, so no field survives parcelling.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<SoldeLioDevice> {
        override fun createFromParcel(parcel: Parcel): SoldeLioDevice {
            // Reads the marker back to keep the parcel aligned. Returns a new device with null
            // fields and recycled false.
            parcel.readInt()
            return SoldeLioDevice()
        }
        override fun newArray(size: Int): Array<SoldeLioDevice?> =arrayOfNulls(size)
    }
}
