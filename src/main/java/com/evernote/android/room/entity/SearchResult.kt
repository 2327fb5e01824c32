package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search_results")
data class SearchResult(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "_id")
        val id: Int,
        @ColumnInfo(name = "search_def_id")
        val searchDefinitionId: Int,
        val guid: String
) : Parcelable {
        companion object {
                @JvmField val CREATOR = object : Parcelable.Creator<SearchResult> {
                        override fun createFromParcel(parcel: Parcel): SearchResult {
                                return SearchResult(
                                        parcel.readInt(),
                                        parcel.readInt(),
                                        parcel.readString()
                                )
                        }

                        // Parcel calls this when it reads a typed array; every slot starts as
                        // null.
                        override fun newArray(size: Int): Array<SearchResult?> {
                                return arrayOfNulls<SearchResult?>(size)
                        }

                }
        }

        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
                out.apply {
                        writeInt(id)
                        writeInt(searchDefinitionId)
                        writeString(guid)
                }
        }
}
