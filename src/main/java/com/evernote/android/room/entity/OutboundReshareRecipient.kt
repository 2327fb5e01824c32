/*
 * Keeps one recipient of an outbound reshare as a Room row, with the contact's fields embedded as
 * columns of the same table. When parcelled, the contact is written inline between messageThreadId
 * and the identityId flag.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evernote.android.room.embedded.OutboundReshareRecipientContact

@Entity(tableName = "outbound_reshare_recipients")
data class OutboundReshareRecipient(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "thread_id") val messageThreadId: Int,
    @Embedded val contact: OutboundReshareRecipientContact,
    @ColumnInfo(name = "identity_id") val identityId: Int?,
): Parcelable {

    /**
     * The contact is read by OutboundReshareRecipientContact.CREATOR from the current parcel
     * position. It must consume exactly what its writeToParcel wrote, or the identityId flag will
     * be read from the wrong place.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        OutboundReshareRecipientContact.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(messageThreadId)
        contact.writeToParcel(parcel, flags)
        if (identityId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(identityId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OutboundReshareRecipient> {
        override fun createFromParcel(parcel: Parcel): OutboundReshareRecipient {
            return OutboundReshareRecipient(parcel)
        }

        override fun newArray(size: Int): Array<OutboundReshareRecipient?> {
            return arrayOfNulls(size)
        }
    }

}
