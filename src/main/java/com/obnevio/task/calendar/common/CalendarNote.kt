/*
 * Adapts a note to the event category type so it can sit with events: its type is 2, and start and
 * end both equal the creation time, so each note marks one instant.
 */
package com.obnevio.task.calendar.common

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CalendarNote(
    val guid: String,
    val title: String,
    val createTime: Long,
    val summary: String?
) : IEventCategory(), Serializable {

    // category type of a note
    override val type: Int get() = 2

    override val iGuid: String get() = guid

    override val iTitle: String get() = title

    override val iCreateTime: Long get() = createTime

    override val startTime: Long get() = createTime

    override val endTime: Long get() = createTime

}
