/*
 * Carries the result of a schedule pull between Gson-mapped JSON and Android parcels. It holds the
 * server message, status code, last sync time, event count, share members and events, with the
 * JSON keys totalAgenda, sharedModels and agendas mapped onto totalEvent, shareMembers and events.
 * Each nullable field is parcelled behind an int flag, 0 for null and 1 for present, and each list
 * also carries its size before its elements. writeToParcel and CREATOR.createFromParcel must
 * therefore keep the same field order.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SchedulePullResponse(
    val msg: String = "",
    val code: CommonCode? = CommonCode.NONE,
    val lastSyncTime: Long? = 0L,

    @SerializedName("totalAgenda")
    val totalEvent: Int? = 0,

    @SerializedName("sharedModels")
    val shareMembers: List<ScheduleShareEntity>? = null,

    @SerializedName("agendas")
    val events: List<ScheduleEvent>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes fields in constructor order; for example, an events list of two items becomes 1, 2,
     * then each event's own parcel data in turn.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // msg is written with no presence flag because it is non-null, and createFromParcel reads
        // it back with !! on that basis.
        parcel.writeString(msg)
        if (code == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // CommonCode writes itself here, while reading uses the parcelize creator for
            // CommonCode.
            code.writeToParcel(parcel, flags)
        }
        if (lastSyncTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(lastSyncTime)
        }
        if (totalEvent == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalEvent)
        }
        if (shareMembers == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size precedes the elements so the reader can rebuild the list with
            // MutableList(size), reading exactly that many entries.
            parcel.writeInt(shareMembers.size)
            shareMembers.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        if (events == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(events.size)
            events.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SchedulePullResponse> {
            override fun createFromParcel(parcel: Parcel): SchedulePullResponse {
                // Arguments are evaluated left to right, so each readInt flag is consumed just
                // before the value it guards; reordering them would misalign every later read.
                return SchedulePullResponse(
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else kotlinx.parcelize.parcelableCreator<CommonCode>().createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else MutableList(parcel.readInt()) {
                        ScheduleShareEntity.CREATOR.createFromParcel(parcel)
                    },
                    if (parcel.readInt() == 0) null else MutableList(parcel.readInt()) {
                        ScheduleEvent.CREATOR.createFromParcel(parcel)
                    })
            }

            override fun newArray(size: Int): Array<SchedulePullResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
