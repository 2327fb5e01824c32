/*
 * Room row for error_log_table that records an operation name, a time and an optional message
 * under a generated id. Parcel support writes and reads these four fields in the same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "error_log_table")
data class ErrorLog(
    @PrimaryKey(autoGenerate = true)
    private val id: Int,

    private val operation: String,

    @ColumnInfo(name = "err_time")
    private val timestamp: Long,

    private val message: String?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ErrorLog> = object : Parcelable.Creator<ErrorLog> {
            // Reads id, operation, timestamp, then message, mirroring writeToParcel. A null
            // operation in the parcel throws on !!.
            override fun createFromParcel(src: Parcel): ErrorLog = ErrorLog(
                id = src.readInt(),
                operation = src.readString()!!,
                timestamp = src.readLong(),
                message = src.readString())

            override fun newArray(size: Int): Array<ErrorLog?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(operation)
        out.writeLong(timestamp)
        out.writeString(message)
    }
}
