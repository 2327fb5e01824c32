/*
 * Models the server reply for one schedule event's detail: message and status code, access level
 * under JSON key mod, sharing flags, and the event itself. writeToParcel and
 * Creator.createFromParcel must keep the same field order, because a Parcel is read back by
 * position. Each nullable part is preceded by an int presence flag.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonField

@Keep
data class ScheduleDetailResponse(
    @field:JsonField("msg")
    val msg: String = "",
    @field:JsonField("code")
    val code: CommonCode? = CommonCode.NONE,
    @field:JsonField("mod")
    var eventRight: EventRight = EventRight.DEFAULT,
    @field:JsonField("isShared")
    var isShared: Boolean = false,
    @field:JsonField("enableShare")
    var enableShare: Boolean = false,
    @field:JsonField("agenda")
    var event: ScheduleEvent? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(msg)
        // A null code is written as a lone 0; otherwise a 1 precedes the CommonCode so the reader
        // knows one follows.
        if (code == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            code.writeToParcel(dest, flags)
        }
        // eventRight is non-null and has no marker, so the reader calls EventRight.CREATOR
        // directly at this point.
        eventRight.writeToParcel(dest, flags)
        // Booleans travel as ints, 1 for true and 0 for false; the reader treats any non-zero as
        // true.
        dest.writeInt(if (isShared) 1 else 0)
        dest.writeInt(if (enableShare) 1 else 0)
        dest.writeInt(if (event == null) 0 else 1)
        event?.writeToParcel(dest, flags)
    }

    class Creator : Parcelable.Creator<ScheduleDetailResponse> {
        override fun createFromParcel(source: Parcel): ScheduleDetailResponse {
            // Arguments are read in the order written; for example, a 0 presence int gives null
            // for code and consumes nothing more for it.
            return ScheduleDetailResponse(
                source.readString()!!,
                if (source.readInt() == 0) null else kotlinx.parcelize.parcelableCreator<CommonCode>().createFromParcel(source),
                EventRight.CREATOR.createFromParcel(source),
                source.readInt() != 0,
                source.readInt() != 0,
                if (source.readInt() != 0) ScheduleEvent.CREATOR.createFromParcel(
                    source
                ) else null
            )
        }

        override fun newArray(size: Int): Array<ScheduleDetailResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleDetailResponse> = Creator()
    }
}
