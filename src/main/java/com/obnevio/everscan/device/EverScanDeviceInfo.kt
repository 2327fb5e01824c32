/*
 * Holds one scanner device's record, mapped to JSON through Gson keys and passed between Android
 * components as a Parcelable. Derived getters turn the numeric type into an enum and a string
 * resource, and read the Wi-Fi SSID and TCP state from shared lookups keyed by equipmentId.
 * writeToParcel and CREATOR must handle the fields in the same order. firmware_version,
 * device_model and certification are not parcelled, so they reset to their defaults after
 * unparcelling.
 */
package com.obnevio.everscan.device

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.obnevio.R
import com.obnevio.everscan.ui.ConnectStateLiveData
import com.google.gson.annotations.SerializedName as JsonKey

@Keep
class EverScanDeviceInfo(
        @JsonKey("equipmentId") var equipmentId: String,
        @JsonKey("equipmentName") var equipmentName: String,
        @JsonKey("type") var type: Int,
        @JsonKey("vendor") val vendor: String,
        @JsonKey("version") val version: String,
        @JsonKey("equipmentInfo") var equipmentInfo: String = DEFAULT_PEN_NAME,
        @JsonKey("activeTime") var activeTime: Long = 0,
        @JsonKey("expireTime") var expireTime: Long = 0,
        @JsonKey("deleteAfterSync") var deleteAfterSync: Boolean = false,
        @JsonKey("sn") var sn: String? = null,
        @JsonKey("recycled") var recycled: Boolean = false
) : Parcelable {

    var firmware_version: String = "0.0.0"

    var device_model: String = ""
    var certification: String = ""

    val everScanType: EverScanType
        get() {
            // A type with no matching enum value falls back to PRO rather than failing.
            return EverScanType.values().firstOrNull { it.value == type } ?: EverScanType.PRO
        }

    val typeNameRes: Int
        get() {
            // Only type 0 gives the std name; every other value shows the pro name, including
            // values with no enum entry.
            return if (type == 0) {
                R.string.everscan_std
            } else {
                R.string.everscan_pro
            }
        }

    /**
     * The getter ignores the backing field and looks up the SSID by equipmentId each time, so a
     * value assigned here is never returned.
     */
    var ssid: String? = null
        get() {
            return EverScanDeviceManager.getWifiSsid(equipmentId)
        }

    var tcpConnected: Boolean = false
        get() {
            // This yields false when the live data holds no map yet or has no entry for this
            // equipmentId.
            val connectedMap = ConnectStateLiveData.value
            return connectedMap?.get(equipmentId) ?: false
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(equipmentId)
        parcel.writeString(equipmentName)
        parcel.writeInt(type)
        parcel.writeString(vendor)
        parcel.writeString(version)
        parcel.writeString(equipmentInfo)
        parcel.writeLong(activeTime)
        parcel.writeLong(expireTime)
        // Booleans are written as 1 or 0 because the parcel stores ints; createFromParcel reads
        // them back with != 0.
        parcel.writeInt(if (deleteAfterSync) 1 else 0)
        parcel.writeString(sn)
        parcel.writeInt(if (recycled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val DEFAULT_PEN_NAME = "EverSCAN"

        @JvmField
        val CREATOR = object: Parcelable.Creator<EverScanDeviceInfo> {
            override fun createFromParcel(parcel: Parcel): EverScanDeviceInfo {
                // Arguments follow the write order exactly. Every readString()!! throws if that
                // string was written as null; sn is the only string read as nullable.
                return EverScanDeviceInfo(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readInt() != 0,
                        parcel.readString(),
                        parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<EverScanDeviceInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
