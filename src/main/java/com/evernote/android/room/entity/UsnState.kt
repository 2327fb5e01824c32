/*
 * Stores a usn_state row of counters and flags and flattens it into Android parcels in a fixed
 * order: id, three nullable ints each preceded by a presence flag, the initial update count, then
 * the backfilling flag as an int. UsnStateCreator reads the same sequence back, so both methods
 * must change together.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "usn_state")
data class UsnState(
        @PrimaryKey(autoGenerate = true)
        val id: Int,
        val usn: Int?,
        @ColumnInfo(name = "business_usn")
        val businessUsn: Int?,
        @ColumnInfo(name = "msg_max_event_id")
        val messageMaxEventId: Int?,
        @ColumnInfo(name = "initial_update_count")
        val initialUpdateCount: Int,
        @ColumnInfo(name = "is_backfilling_business")
        val isBackfillingBusiness: Boolean,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UsnState> = UsnStateCreator()
    }

    class UsnStateCreator : Parcelable.Creator<UsnState> {
        override fun createFromParcel(parcel: Parcel): UsnState {
            return UsnState(
                    id = parcel.readInt(),
                    usn = if (parcel.readInt() == 0) null else parcel.readInt(),
                    businessUsn = if (parcel.readInt() == 0) null else parcel.readInt(),
                    messageMaxEventId = if (parcel.readInt() == 0) null else parcel.readInt(),
                    initialUpdateCount = parcel.readInt(),
                    isBackfillingBusiness = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<UsnState?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(id)
            if (usn == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(usn)
            }
            if (businessUsn == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(businessUsn)
            }
            if (messageMaxEventId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(messageMaxEventId)
            }
            writeInt(initialUpdateCount)
            // Stored as 1 or 0; the reader treats any nonzero int as true.
            writeInt(if (isBackfillingBusiness) 1 else 0)
        }
    }
}
