package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * Denotes the scope of a saved search.
 *
 * @property isBusiness Denotes if the scope is a business one.
 * @property isPersonalLinkedNotebooks Denotes if the scope covers personal linked notebooks.
 * @property includesAccount Denotes if the scope includes the account.
 */
public data class SavedSearchScope(
    @ColumnInfo(name = "is_business") private val isBusiness: Boolean,
    @ColumnInfo(name = "is_personal_linked_notebooks") private val isPersonalLinkedNotebooks: Boolean,
    @ColumnInfo(name = "is_include_account") private val includesAccount: Boolean
) : Parcelable {

    /**
     * These fields are non-null, so the no-argument default is all false rather than absent.
     */
    @Ignore
    public constructor(): this(
        isBusiness = false,
        isPersonalLinkedNotebooks = false,
        includesAccount = false
    )

    /**
     * Booleans are written as ints, 1 for true and 0 for false, in isBusiness,
     * isPersonalLinkedNotebooks, includesAccount order.
     */
    public override fun writeToParcel(out: Parcel, i: Int) {
        out.writeInt(if (isBusiness) { 1 } else { 0 })
        out.writeInt(if (isPersonalLinkedNotebooks) { 1 } else { 0 })
        out.writeInt(if (includesAccount) { 1 } else { 0 })
    }

    public override fun describeContents(): Int = 0

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<SavedSearchScope> = object : Parcelable.Creator<SavedSearchScope> {
            // Any non-zero int reads as true. The three reads must stay in the same order as the
            // writes.
            public override fun createFromParcel(parcel: Parcel): SavedSearchScope = SavedSearchScope(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )

            public override fun newArray(size: Int): Array<SavedSearchScope?> = arrayOfNulls(size)
        }
    }
}
