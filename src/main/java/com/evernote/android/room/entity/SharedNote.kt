/*
 * Defines the Room row for shared_notes, which records that the note with note_guid is shared by
 * user_id with recipient_identity at a SharePrivilege level. The composite primary key on
 * note_guid and recipient_identity allows one row per note and recipient, and the named index
 * serves queries by recipient alone. writeToParcel writes the four fields in declaration order,
 * and createFromParcel reads them back in that order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import app.image.SharePrivilege

@Entity(
        tableName = "shared_notes",
        indices = [
                Index(name = "index_shared_notes_recipient_identity_id", value = ["recipient_identity"])
        ],
        primaryKeys = ["note_guid", "recipient_identity"]
)
data class SharedNote(
        @ColumnInfo(name = "note_guid")
        val noteGuid: String,
        @ColumnInfo(name = "user_id")
        val sharerUserId: Int,
        @ColumnInfo(name = "recipient_identity")
        val recipientIdentityId: Int,
        val privilege: SharePrivilege
) : Parcelable {
        companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<SharedNote> {
                        override fun createFromParcel(parcel: Parcel): SharedNote {
                                return SharedNote(
                                        parcel.readString(),
                                        parcel.readInt(),
                                        parcel.readInt(),
                                        SharePrivilege.valueOf(parcel.readString())
                                )
                        }

                        override fun newArray(size: Int): Array<SharedNote?> {
                                return arrayOfNulls<SharedNote?>(size)
                        }

                }
        }

        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
                out.apply {
                        writeString(noteGuid)
                        writeInt(sharerUserId)
                        writeInt(recipientIdentityId)
                        // The enum travels as its constant name. createFromParcel rebuilds it with
                        // valueOf, which throws IllegalArgumentException for a name that is not a
                        // SharePrivilege constant.
                        writeString(privilege.name)
                }
        }
}
