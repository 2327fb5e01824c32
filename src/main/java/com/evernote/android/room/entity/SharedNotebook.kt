/*
 * Defines the Room row for shared_nb, which pairs a notebook_guid with a user_row_id string, and
 * makes that row Parcelable. The composite primary key allows one row per notebook and user row,
 * and the named index on notebook_guid supports lookups by notebook. Both fields are strings that
 * writeToParcel writes and createFromParcel reads in the same order: the notebook first, then the
 * user row.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(
        tableName = "shared_nb",
        indices = [
                Index(name = "index_shared_notebooks_notebook_guid", value = ["notebook_guid"])
        ],
        primaryKeys = ["notebook_guid", "user_row_id"]
)
data class SharedNotebook(
        @ColumnInfo(name = "notebook_guid")
        val notebookGuid: String,
        @ColumnInfo(name = "user_row_id")
        val userRowId: String
) : Parcelable {
        companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<SharedNotebook> {
                        override fun createFromParcel(parcel: Parcel): SharedNotebook {
                                return SharedNotebook(
                                        parcel.readString(),
                                        parcel.readString()
                                )
                        }

                        override fun newArray(size: Int): Array<SharedNotebook?> {
                                return arrayOfNulls<SharedNotebook?>(size)
                        }
                }
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
                out.apply {
                        writeString(notebookGuid)
                        writeString(userRowId)
                }
        }
}
