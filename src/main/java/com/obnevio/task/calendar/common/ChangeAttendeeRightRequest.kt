/*
 * Request to set the right an attendee has on an event; Gson writes each field under the wire name
 * given in SerializedName, and Parcelize lets it travel between Android components.
 */
package com.obnevio.task.calendar.common

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

@Keep
@Parcelize
data class ChangeAttendeeRightRequest(

    @SerializedName("ownerId")
    var organizerId: String,

    @SerializedName("agendaGuid")
    var eventId: String,

    @SerializedName("userId")
    var attendeeId: String,

    @SerializedName("mod")
    var eventRight: EventRight

) : Parcelable
