/*
 * Holds one member who can be mentioned on a note and turns it into an Android Parcel and back.
 * writeToParcel and createFromParcel must handle the six fields in the same order. The two enums
 * travel as their constant names.
 */
package com.obnevio.peltelio.comment.domain.entity

import android.os.Parcel
import android.os.Parcelable
import com.evernote.sharing.NewSharingPresenter.SharingPrivilege
import app.share.source.ShareSource

data class AttentionNoteMember(
    val name: String,
    val email: String,
    val userId: Int,
    val avatarUrl: String?,
    private val source: ShareSource,
    var privilege: SharingPrivilege,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(email)
        out.writeInt(userId)
        out.writeString(avatarUrl)
        out.writeString(source.name)
        out.writeString(privilege.name)
    }

    companion object CREATOR : Parcelable.Creator<AttentionNoteMember> {
        /**
         * Fields are read back in exactly the order writeToParcel wrote them. Only avatarUrl may
         * come back null. valueOf throws if a stored name no longer matches a constant of
         * ShareSource or SharingPrivilege.
         */
        override fun createFromParcel(parcel: Parcel): AttentionNoteMember {
            return AttentionNoteMember(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                ShareSource.valueOf(parcel.readString()!!),
                SharingPrivilege.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<AttentionNoteMember?> {
            return arrayOfNulls(size)
        }
    }
}
