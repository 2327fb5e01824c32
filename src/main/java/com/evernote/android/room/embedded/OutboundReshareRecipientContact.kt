package com.evernote.android.room.embedded

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore
import app.image.ContactType

/**
 * Denotes the outbound reshare recipient contact for the Note.
 *
 * @property id Denotes the ID of the outbound reshare recipient contact for this Note.
 * @property name Denotes the name of the outbound reshare recipient contact for this Note.
 * @property type Denotes the type of the outbound reshare recipient contact for this Note.
 * @property photoUrl Denotes the URI for the photo associated with this outbound reshare
 * recipient contact for this Note.
 */
public data class OutboundReshareRecipientContact(
    @ColumnInfo(name = "contact_id") private val id: String?,
    private val name: String?,
    @ColumnInfo(name = "contact_type") private val type: ContactType?,
    @ColumnInfo(name = "photo_url") private val photoUrl: Uri?
) : Parcelable {

    @Ignore
    public constructor(): this(
        id = null,
        name = null,
        type = null,
        photoUrl = null
    )

    /**
     * This is Contact's layout without the photo timestamp: id, name, a 1/0 flag with the type
     * name, then the photo URI. The two classes share column names but not a parcel format.
     */
    public override fun writeToParcel(out: Parcel, i: Int) {
        out.writeString(id)
        out.writeString(name)
        if (type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Passing the enum by name means valueOf on the reading side throws if that name no
            // longer exists in ContactType.
            out.writeString(type.name)
        }
        out.writeParcelable(photoUrl, i)
    }

    public override fun describeContents(): Int = 0

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<OutboundReshareRecipientContact> = object : Parcelable.Creator<OutboundReshareRecipientContact> {
            // Mirrors writeToParcel's order. The !! relies on a flag of 1 always being followed by
            // a non-null name.
            public override fun createFromParcel(parcel: Parcel): OutboundReshareRecipientContact = OutboundReshareRecipientContact(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) { null } else { ContactType.valueOf(parcel.readString()!!) },
                parcel.readParcelable<Uri>(OutboundReshareRecipientContact::class.java.classLoader)
            )

            public override fun newArray(size: Int): Array<OutboundReshareRecipientContact?> = arrayOfNulls(size)
        }
    }
}
