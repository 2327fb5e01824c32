package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Ignore

/**
 * Represents a physical mailing address.
 *
 * @property city Denotes the city for the mailing address.
 * @property state Denotes the state or province for the mailing address.
 * @property country Denotes the country for the mailing address.
 */
public data class Address(
    private val city: String?,
    private val state: String?,
    private val country: String?
) : Parcelable {

    @Ignore
    public constructor(): this(
        city = null,
        state = null,
        country = null
    )

    /**
     * Fields go out in city, state, country order, and createFromParcel reads them back in that
     * order. writeString accepts null, so no presence flag is needed.
     */
    public override fun writeToParcel(out: Parcel, i: Int) {
        out.writeString(city)
        out.writeString(state)
        out.writeString(country)
    }

    public override fun describeContents(): Int = 0

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<Address> = object : Parcelable.Creator<Address> {
            public override fun createFromParcel(parcel: Parcel): Address = Address(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            public override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)
        }
    }
}
