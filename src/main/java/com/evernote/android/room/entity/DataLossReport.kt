/*
 * Room row for the data_loss_reports table, keyed by guid, that can also be passed as a Parcel.
 * writeToParcel and CREATOR must handle the four fields in the same order: guid, error code name,
 * parameter, then the prompt flag.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import edam.ErrorCode

@Entity(tableName = "data_loss_reports")
data class DataLossReport(

    @PrimaryKey
    private val guid: String,

    @ColumnInfo(name = "error_code")
    private val errorCode: ErrorCode,

    @ColumnInfo(name = "param")
    private val parameter: String?,

    @ColumnInfo(name = "do_not_prompt_user")
    private val doNotPromptUser: Boolean
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataLossReport> = object : Parcelable.Creator<DataLossReport> {
            // Reads fields in the order writeToParcel wrote them. The enum is rebuilt by name, so
            // a name not in ErrorCode makes valueOf throw.
            override fun createFromParcel(src: Parcel): DataLossReport = DataLossReport(
                guid = src.readString()!!,
                errorCode = ErrorCode.valueOf(src.readString()!!),
                parameter = src.readString(),
                doNotPromptUser = src.readInt() != 0)

            override fun newArray(size: Int): Array<DataLossReport?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(errorCode.name)
        out.writeString(parameter)
        // The flag is stored as an int, 1 for true and 0 for false, and the reader treats any
        // nonzero value as true.
        out.writeInt(if (doNotPromptUser) 1 else 0)
    }
}
