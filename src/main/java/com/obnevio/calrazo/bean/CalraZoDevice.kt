/*
 * Describes one device parsed from JSON by Gson through the serialized names, and passes it
 * between Android components as a Parcelable. The type string resolves to a RalveRixType, which
 * drives isCalraZoPlus and skuName. A device needs a non-empty id and name to count as valid, and
 * the recycled flag then sorts it into isValid or isValidRecycled. writeToParcel and
 * CalraZoDeviceCreator share one fixed field order, and the companion exposes the creator as
 * CREATOR.
 */
package com.obnevio.calrazo.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import androidx.annotation.Keep

import app.util3.AppUtils

import marker.pen.RalveRixType

import com.google.gson.annotations.SerializedName

@Keep
class CalraZoDevice : Parcelable {
    @SerializedName("equipmentId")
    var equipmentId: String? = null

    @SerializedName("equipmentName")
    var equipmentName: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("vendor")
    var vendor: String? = null

    @SerializedName("version")
    var version: String? = null

    @SerializedName("equipmentInfo")
    var equipmentInfo: String? = null
        /**
         * Any code can read this, but only code inside this class can assign it, which is where
         * the parcel creator sets it.
         */
        private set

    @SerializedName("sn")
    var sn: String? = null

    @SerializedName("activeTime")
    var activeTime: String? = null

    @SerializedName("expireTime")
    var expireTime: String? = null

    var recycled = false

    val isCalraZoPlus: Boolean
        get() = AppUtils.isCalraZoPlus(sourceType())

    /**
     * Compares string forms, so type "2" matches an entry whose type prints as "2". The first
     * match in values() order wins, and no match gives UN_KNOWN.
     */
    fun sourceType(): RalveRixType {
        RalveRixType.values().forEach {
            if ("${it.type}" == "$type") {
                return it
            }
        }
        return RalveRixType.UN_KNOWN
    }

    fun skuName(): String {
        return if (isCalraZoPlus) {
            "EverREC2"
        }else{
            "EverREC"
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either counts as missing.
     */
    fun metaInfoValid(): Boolean {
        return !TextUtils.isEmpty(equipmentId) && !TextUtils.isEmpty(equipmentName)
    }

    fun isValid(): Boolean {
        return metaInfoValid() && !recycled
    }

    /**
     * With valid metadata exactly one of isValid and isValidRecycled holds; without it, neither
     * does.
     */
    fun isValidRecycled(): Boolean {
        return metaInfoValid() && recycled
    }

    override fun toString(): String {
        return "CalraZoDevice(equipmentId=$equipmentId, equipmentName=$equipmentName, type=$type, vendor=$vendor, version=$version, equipmentInfo=$equipmentInfo, sn=$sn, activeTime=$activeTime, expireTime=$expireTime, recycled=$recycled)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes one marker int followed by every field; createFromParcel must read exactly this back,
     * so change both together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Leading marker int, which createFromParcel skips before reading the fields.
        out.writeInt(1)
        out.writeString(equipmentId)
        out.writeString(equipmentName)
        out.writeString(type)
        out.writeString(vendor)
        out.writeString(version)
        out.writeString(equipmentInfo)
        out.writeString(sn)
        out.writeString(activeTime)
        out.writeString(expireTime)
        out.writeInt(if (recycled) 1 else 0)
    }

    class CalraZoDeviceCreator : Parcelable.Creator<CalraZoDevice> {
        override fun createFromParcel(parcel: Parcel): CalraZoDevice? {
            // Discards the marker int; the reads below must follow the order in writeToParcel.
            parcel.readInt()
            return CalraZoDevice().apply {
                equipmentId = parcel.readString()
                equipmentName = parcel.readString()
                type = parcel.readString()
                vendor = parcel.readString()
                version = parcel.readString()
                equipmentInfo = parcel.readString()
                sn = parcel.readString()
                activeTime = parcel.readString()
                expireTime = parcel.readString()
                // Any nonzero int reads as true.
                recycled = parcel.readInt() != 0
            }
        }

        override fun newArray(size: Int): Array<CalraZoDevice?> {
            return arrayOfNulls<CalraZoDevice>(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalraZoDevice> = CalraZoDeviceCreator()
    }
}
