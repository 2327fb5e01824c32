package com.obnevio.task.calendar.common

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import se.a_2

@Keep
@Parcelize
data class ChangeAttendeeRightRequest(

    @a_2("ownerId")
    var organizerId: String,

    @a_2("agendaGuid")
    var eventId: String,

    @a_2("userId")
    var attendeeId: String,

    @a_2("mod")
    var eventRight: EventRight

) : Parcelable
