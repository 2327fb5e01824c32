/*
 * Holds one key/value string pair attached to a resource guid within a linked notebook as a Room
 * row. The composite key of guid, key and notebook allows at most one value per key per resource
 * per notebook. The Parcel form is four strings written and read positionally. Only value may be
 * null.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Declared key order differs from constructor order; it affects only the SQLite key, not the
 * Parcel layout.
 */
@Entity(tableName = "linked_resource_app_data",
        primaryKeys = ["guid", "key", "linked_notebook_guid"])
class LinkedResourceAppData(
        private val guid: String,
        @ColumnInfo(name = "linked_notebook_guid") private val linkedNotebookGuid: String,
        private val key: String,
        private val value: String?
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The order is guid, notebook, key, then value, matching the constructor parameters that
     * createFromParcel fills positionally.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(linkedNotebookGuid)
        dest.writeString(key)
        dest.writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LinkedResourceAppData> {

            override fun createFromParcel(`in`: Parcel): LinkedResourceAppData =
                    LinkedResourceAppData(`in`.readString()!!, `in`.readString()!!, `in`.readString()!!,
                            `in`.readString())
            override fun newArray(size: Int): Array<LinkedResourceAppData?> = arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkedResourceAppData) return false

        if (guid != other.guid) return false
        if (linkedNotebookGuid != other.linkedNotebookGuid) return false
        if (key != other.key) return false
        if (value != other.value) return false

        return true
    }

    /**
     * value contributes 0 when null, matching equals treating two null values as equal.
     */
    override fun hashCode(): Int {
        var result = guid.hashCode()
        result = 31 * result + linkedNotebookGuid.hashCode()
        result = 31 * result + key.hashCode()
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LinkedResourceAppData(guid=$guid, linkedNotebookGuid=$linkedNotebookGuid, key=$key, value=$value)"
    }
}
