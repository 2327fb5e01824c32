/*
 * Holds the organizer id, event id and quit flag of a share request; Gson maps them to the JSON
 * keys ownerId, agendaGuid and quit, and the Parcelable code lets it pass between Android
 * components.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ShareEventRequest(
    // 这里的ownerId实际上还是得传 持有人的orgnizerId
    @SerializedName("ownerId")
    var organizerId: String = "",
    @SerializedName("agendaGuid")
    var eventId: String = "",
    @SerializedName("quit")
    var quit: Boolean = false
): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(writeParcel: Parcel, flags: Int) {
        writeParcel.writeString(organizerId)
        writeParcel.writeString(eventId)
        writeParcel.writeInt(if (quit) 1 else 0) // Boolean using Int
    }

    companion object CREATOR: Parcelable.Creator<ShareEventRequest> {
        /**
         * Reads values in the same order writeToParcel writes them, so changing one order without
         * the other mixes the fields up.
         */
        override fun createFromParcel(readParcel: Parcel): ShareEventRequest {
            return ShareEventRequest(
                organizerId = readParcel.readString()!!,
                eventId = readParcel.readString()!!,
                quit = readParcel.readInt() != 0 // Int using Boolean
            )
        }

        override fun newArray(size: Int): Array<ShareEventRequest?> {
            return arrayOfNulls(size)
        }

    }
}
