/*
 * Maps a start character to an optional group character in string_grouping_lookup, keyed by the
 * start character, and parcels both strings in field order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "string_grouping_lookup")
data class StringGroupingLookup(
    @PrimaryKey
    @ColumnInfo(name = "start_char")
    val startCharacter: String,
    @ColumnInfo(name = "group_char")
    val groupCharacter: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * groupCharacter may be null; Parcel.writeString accepts null, and readString returns it as
     * null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(startCharacter)
        out.writeString(groupCharacter)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StringGroupingLookup> = StringGroupingLookupCreator()
    }

    class StringGroupingLookupCreator : Parcelable.Creator<StringGroupingLookup> {
        /**
         * The reads follow the write order, and only the first read uses !!, since startCharacter
         * is the one non-null string.
         */
        override fun createFromParcel(parcel: Parcel): StringGroupingLookup = StringGroupingLookup(
            parcel.readString()!!,
            parcel.readString()
        )

        override fun newArray(size: Int): Array<StringGroupingLookup?> = arrayOfNulls(size)
    }
}
