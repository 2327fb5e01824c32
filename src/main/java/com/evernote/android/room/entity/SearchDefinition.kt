/*
 * Records a search's grammar, words, type, optional linked notebook, usn and business flag as rows
 * of search_definitions with a Room-generated integer key. It parcels them in the fixed field
 * order that the Parcel constructor reads back.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.search.SearchType

/**
 * With autoGenerate, an id of 0 on insert counts as unset and Room assigns a new key. The parcel
 * carries id, so a stored row keeps its key after a round trip.
 */
@Entity(tableName = "search_definitions")
data class SearchDefinition(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") private val id: Int,
    private val grammar: String,
    private val words: String?,
    private val type: SearchType,
    @ColumnInfo(name = "linked_notebook_guid") private val linkedNotebookGuid: String?,
    private val usn: Int,
    @ColumnInfo(name = "is_business") private val isBusiness: Boolean
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        SearchType.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(grammar)
        out.writeString(words)
        // Stored by name, and valueOf throws if the name matches no SearchType constant.
        out.writeString(type.name)
        out.writeString(linkedNotebookGuid)
        out.writeInt(usn)
        out.writeInt(if (isBusiness) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SearchDefinition> {
        override fun createFromParcel(parcel: Parcel): SearchDefinition {
            return SearchDefinition(parcel)
        }

        override fun newArray(size: Int): Array<SearchDefinition?> {
            return arrayOfNulls(size)
        }
    }
}
