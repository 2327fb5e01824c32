package com.evernote.android.room.embedded

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore
import app.image.ContactType

/**
 * Denotes the contact associated with the Note.
 *
 * @property id Denotes the ID of the contact for this Note.
 * @property name Denotes the name of the contact for this Note.
 * @property type Denotes the type of the contact for this Note.
 * @property photoUrl Denotes the URI for the photo associated with this contact for this Note.
 * @property photoLastUpdatedTimestamp Denotes the timestamp of the last update to this contact's photo.
 */
public data class Contact(
    @ColumnInfo(name = "contact_id") private val id: String?,
    private val name: String?,
    @ColumnInfo(name = "contact_type") private val type: ContactType?,
    @ColumnInfo(name = "photo_url") private val photoUrl: Uri?,
    @ColumnInfo(name = "photo_last_updated") private val photoLastUpdatedTimestamp: Long?
) : Parcelable {

    @Ignore
    public constructor(): this(
        id = null,
        name = null,
        type = null,
        photoUrl = null,
        photoLastUpdatedTimestamp = null
    )

    public override fun writeToParcel(out: Parcel, i: Int) {
        out.writeString(id)
        out.writeString(name)
        // A nullable enum or Long is preceded by a 1/0 presence flag. The value follows only when
        // the flag is 1, so the reader must check the flag before reading.
        if (type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The enum travels by name, so valueOf throws on the reading side if that ContactType
            // constant has since been renamed or removed.
            out.writeString(type.name)
        }
        out.writeParcelable(photoUrl, i)
        if (photoLastUpdatedTimestamp == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(photoLastUpdatedTimestamp)
        }
    }

    public override fun describeContents(): Int = 0

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<Contact> = object : Parcelable.Creator<Contact> {
            // Reads in write order: id, name, type flag and name, photo URI, then timestamp flag
            // and value. The !! holds because a flag of 1 is always followed by a non-null name.
            public override fun createFromParcel(parcel: Parcel): Contact = Contact(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) { null } else { ContactType.valueOf(parcel.readString()!!) },
                parcel.readParcelable<Uri>(Contact::class.java.classLoader),
                if (parcel.readInt() == 0) { null } else { parcel.readLong() }
            )

            public override fun newArray(size: Int): Array<Contact?> = arrayOfNulls(size)
        }
    }
}
