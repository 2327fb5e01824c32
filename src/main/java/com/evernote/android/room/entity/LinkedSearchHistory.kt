package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Because the unique index covers query alone, inserting an existing query text conflicts even
 * when the notebook guid differs; how that conflict resolves depends on the inserting DAO.
 */
@Entity(tableName = "linked_search_history", indices = [Index("query", unique = true)])
class LinkedSearchHistory(
        @ColumnInfo(name = "_id") @PrimaryKey(autoGenerate = true) private val id: Int,
        private val query: String,
        @ColumnInfo(name = "updated") private val updatedTimestamp: Long?,
        @ColumnInfo(name = "linked_notebook_guid") private val linkedNotebookGuid: String?
) : Parcelable {

    /**
     * For example, a flag of 0 leaves updatedTimestamp null and moves straight to the notebook
     * string; a flag of 1 reads a long first.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readLong()
            },
            parcel.readString()
    )

    override fun describeContents() = 0

    /**
     * Writes id first, so the Parcel keeps the database-assigned id rather than resetting it to 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(query)
        if (updatedTimestamp == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(updatedTimestamp)
        }
        out.writeString(linkedNotebookGuid)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LinkedSearchHistory> {

            override fun createFromParcel(`in`: Parcel): LinkedSearchHistory = LinkedSearchHistory(`in`)
            override fun newArray(size: Int): Array<LinkedSearchHistory?> = arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkedSearchHistory) return false

        // Comparing id makes an unsaved row with id 0 unequal to its stored copy carrying the
        // assigned id.
        if (id != other.id) return false
        if (query != other.query) return false
        if (updatedTimestamp != other.updatedTimestamp) return false
        if (linkedNotebookGuid != other.linkedNotebookGuid) return false

        return true
    }

    /**
     * Seeds the hash with id itself, then folds in the other fields with the 31 multiplier.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + query.hashCode()
        result = 31 * result + (updatedTimestamp?.hashCode() ?: 0)
        result = 31 * result + (linkedNotebookGuid?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LinkedSearchHistory(id=$id, query=$query, updatedTimestamp=$updatedTimestamp, " +
                "linkedNotebookGuid=$linkedNotebookGuid)"
    }
}
