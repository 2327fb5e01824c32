/*
 * Maps a user profile to a row of the user_profile table and lets it travel through Android
 * parcels. writeToParcel and UserProfileCreator.createFromParcel must handle the fields in the
 * same order: user id, three strings, two nullable timestamps each behind an int presence flag,
 * the photo Uri, then the business flag as an int. A change to one side needs the same change to
 * the other, or every later field is read from the wrong position.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_profile")
data class UserProfile(
        @PrimaryKey
        @ColumnInfo(name = "user_id")
        val userId: Int,
        val name: String?,
        val email: String?,
        val username: String?,
        @ColumnInfo(name = "time_joined")
        val joinedAtTimestamp: Long?,
        @ColumnInfo(name = "photo_last_updated")
        val photoLastUpdatedAtTimestamp: Long?,
        @ColumnInfo(name = "photo_url")
        val photoUri: Uri?,
        @ColumnInfo(name = "same_business")
        val isSameBusiness: Boolean,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserProfile> = UserProfileCreator()
    }

    class UserProfileCreator : Parcelable.Creator<UserProfile> {
        override fun createFromParcel(parcel: Parcel): UserProfile {
            return UserProfile(
                    userId = parcel.readInt(),
                    name = parcel.readString(),
                    email = parcel.readString(),
                    username = parcel.readString(),
                    joinedAtTimestamp = if (parcel.readInt() == 0) null else parcel.readLong(),
                    photoLastUpdatedAtTimestamp = if (parcel.readInt() == 0) null else parcel.readLong(),
                    photoUri = parcel.readParcelable(UserProfile::class.java.classLoader),
                    isSameBusiness = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<UserProfile?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(userId)
            writeString(name)
            writeString(email)
            writeString(username)
            // A null timestamp writes only int 0; a value such as 1000 writes int 1 then long
            // 1000, which matches the reader's flag check.
            if (joinedAtTimestamp == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(joinedAtTimestamp)
            }
            if (photoLastUpdatedAtTimestamp == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(photoLastUpdatedAtTimestamp)
            }
            writeParcelable(photoUri, flags)
            writeInt(if (isSameBusiness) 1 else 0)
        }
    }
}
