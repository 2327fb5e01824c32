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
    override fun getType(): Int = 2

    override fun getIGuid(): String = guid

    override fun getITitle(): String = title

    override fun getICreateTime(): Long = createTime

    /**
     * Notes have no duration, so start and end are both the creation time.
     */
    override fun getStartTime(): Long = createTime

    override fun getEndTime(): Long = createTime

}
