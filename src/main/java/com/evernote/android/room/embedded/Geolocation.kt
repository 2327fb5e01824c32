package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Ignore

/**
 * Denotes the geolocation of the Note.
 *
 * @property latitude Denotes the geographic latitude for the Note's geolocation.
 * @property longitude Denotes the geographic longitude for the Note's geolocation.
 * @property altitude Denotes the geographic altitude for the Note's geolocation.
 */
public data class Geolocation(
    private val latitude: Double?,
    private val longitude: Double?,
    private val altitude: Double?
) : Parcelable {

    @Ignore
    public constructor(): this(
        latitude = null,
        longitude = null,
        altitude = null
    )

    /**
     * Each nullable Double is written as a presence flag, followed by the value only when present.
     * For example, Geolocation(1.5, null, 2.0) writes 1, 1.5, 0, 1, 2.0.
     */
    public override fun writeToParcel(out: Parcel, i: Int) {
        if (latitude == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(latitude)
        }
        if (longitude == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(longitude)
        }
        if (altitude == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(altitude)
        }
    }

    public override fun describeContents(): Int = 0

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<Geolocation> = object : Parcelable.Creator<Geolocation> {
            // Reads in latitude, longitude, altitude order. A 0 flag consumes no double, so the
            // order must match writeToParcel exactly.
            public override fun createFromParcel(parcel: Parcel): Geolocation = Geolocation(
                if (parcel.readInt() == 0) { null } else { parcel.readDouble() },
                if (parcel.readInt() == 0) { null } else { parcel.readDouble() },
                if (parcel.readInt() == 0) { null } else { parcel.readDouble() }
            )

            public override fun newArray(size: Int): Array<Geolocation?> = arrayOfNulls(size)
        }
    }
}
