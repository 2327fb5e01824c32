/*
 * Room row for a contact attached to an outbound thread, embedding the same contact type as the
 * reshare recipient and adding a StatusType failType. It parcels as id, threadId, the inline
 * contact and then failType's name.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.enums.StatusType
import com.evernote.android.room.embedded.OutboundReshareRecipientContact

@Entity(tableName = "outbound_thread_contacts")
data class OutboundThreadContact(
    @PrimaryKey
    val id: Int,
    @ColumnInfo(name = "outbound_thread_id")
    val threadId: Int,
    @Embedded
    val contact: OutboundReshareRecipientContact,
    @ColumnInfo(name = "fail_type")
    val failType: StatusType
): Parcelable {
    /**
     * Reading must follow the write order. failType is read last, so the contact's reader has to
     * stop exactly where its writer did, and the name must match a StatusType constant or valueOf
     * throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        OutboundReshareRecipientContact.CREATOR.createFromParcel(parcel),
        StatusType.valueOf(parcel.readString()!!)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(threadId)
        contact.writeToParcel(parcel, flags)
        parcel.writeString(failType.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OutboundThreadContact> {
        override fun createFromParcel(parcel: Parcel): OutboundThreadContact {
            return OutboundThreadContact(parcel)
        }

        override fun newArray(size: Int): Array<OutboundThreadContact?> {
            return arrayOfNulls(size)
        }
    }

}
