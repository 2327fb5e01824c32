/*
 * Stores one optional string value per (guid, key) pair in resource_app_data and parcels it as
 * three strings in a fixed order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity

@Entity(tableName = "resource_app_data", primaryKeys = ["guid", "key"])
data class ResourceAppData(
    private val guid: String,
    private val key: String,
    private val value: String?
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()
    )

    /**
     * A null value is carried through by writeString and readString. The constructor's !! makes a
     * null guid or key throw.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(key)
        out.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResourceAppData> {
        override fun createFromParcel(parcel: Parcel): ResourceAppData {
            return ResourceAppData(parcel)
        }

        override fun newArray(size: Int): Array<ResourceAppData?> {
            return arrayOfNulls(size)
        }
    }
}
