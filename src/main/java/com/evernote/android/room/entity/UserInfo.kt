/*
 * Holds a user's id, user id, name and email in user_info, and parcels all four fields in
 * constructor order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * With autoGenerate, Room treats id 0 as unset on insert and assigns a key. The index on user_id
 * is not unique, so several rows may share one userId.
 */
@Entity(tableName = "user_info", indices = [Index(value = ["user_id"], name = "index_user_info_user_id")])
data class UserInfo(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(name = "user_id")
    val userId: Long,
    val name: String?,
    val email: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * id is written as an Int and userId as a Long; reading either with the wrong width would
     * shift every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeLong(userId)
        out.writeString(name)
        out.writeString(email)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfo> = UserInfoCreator()
    }

    class UserInfoCreator : Parcelable.Creator<UserInfo> {
        /**
         * Neither !! nor a presence flag is needed here, because both strings are nullable and
         * both numbers are non-null.
         */
        override fun createFromParcel(parcel: Parcel): UserInfo = UserInfo(
            parcel.readInt(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<UserInfo?> = arrayOfNulls(size)
    }
}
