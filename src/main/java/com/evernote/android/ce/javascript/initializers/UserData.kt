/*
 * Bundles a user's shard, name, id, auth tokens, service host, account type and business fields
 * into a Parcelable. writeToParcel and createFromParcel must keep one field order.
 */
package com.evernote.android.ce.javascript.initializers

import account.AccountType
import android.os.Parcel
import android.os.Parcelable

data class UserData(
    val shardId: String,
    val displayUsername: String,
    val userId: Int,
    val authToken: String,
    val serviceHost: String,
    val accountType: AccountType,
    val businessID: Int,
    val businessAuthToken: String,
    val isBusinessAdmin: Boolean,
) : Parcelable {

    /**
     * PRO maps to PROFESSIONAL, and any other type keeps its own enum name.
     */
    val accountTypeName: String
        get() = if (accountType == AccountType.PRO) "PROFESSIONAL" else accountType.name

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(shardId)
        parcel.writeString(displayUsername)
        parcel.writeInt(userId)
        parcel.writeString(authToken)
        parcel.writeString(serviceHost)
        // The raw enum name, not accountTypeName, is written so that AccountType.valueOf can
        // restore it.
        parcel.writeString(accountType.name)
        parcel.writeInt(businessID)
        parcel.writeString(businessAuthToken)
        // Stored as 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if (isBusinessAdmin) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserData> {
        override fun createFromParcel(parcel: Parcel): UserData {
            // Fields are read by position in writing order, and each !! throws if a string reads
            // back null.
            return UserData(
                shardId = parcel.readString()!!,
                displayUsername = parcel.readString()!!,
                userId = parcel.readInt(),
                authToken = parcel.readString()!!,
                serviceHost = parcel.readString()!!,
                accountType = AccountType.valueOf(parcel.readString()!!),
                businessID = parcel.readInt(),
                businessAuthToken = parcel.readString()!!,
                isBusinessAdmin = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<UserData?> {
            return arrayOfNulls(size)
        }
    }
}
