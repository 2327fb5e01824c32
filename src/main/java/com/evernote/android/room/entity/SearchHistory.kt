package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search_history")
data class SearchHistory (
        @ColumnInfo(name = "_id")
        @PrimaryKey(autoGenerate = true)
        val id: Int,
        val query: String,
        @ColumnInfo(name = "updated")
        val updatedDate: Long?,
        @ColumnInfo(name = "is_business")
        val isBusiness: Boolean?
) : Parcelable {
        companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<SearchHistory> {
                        override fun createFromParcel(parcel: Parcel): SearchHistory {
                                // Kotlin evaluates these arguments left to right, so the reads
                                // follow the write order. A null query string fails the !! check
                                // with NullPointerException.
                                return SearchHistory(
                                        parcel.readInt(),
                                        parcel.readString()!!,
                                        if (parcel.readInt() == 0) null else parcel.readLong(),
                                        if (parcel.readInt() != 0) parcel.readInt() != 0 else null
                                )
                        }

                        override fun newArray(size: Int): Array<SearchHistory?> {
                                return arrayOfNulls<SearchHistory?>(size)
                        }

                }
        }

        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
                out.apply {
                        writeInt(id)
                        writeString(query)
                        // Each nullable field goes out as a presence int: 0 means null and nothing
                        // more is written, and 1 is followed by the value. For example,
                        // updatedDate = null and isBusiness = true give the ints 0, 1, 1 after the
                        // query.
                        if (updatedDate == null)
                                writeInt(0)
                        else {
                                writeInt(1)
                                writeLong(updatedDate)
                        }
                        if (isBusiness == null)
                                writeInt(0)
                        else {
                                writeInt(1)
                                writeInt(if (isBusiness) 1 else 0)
                        }
                }
        }
}
