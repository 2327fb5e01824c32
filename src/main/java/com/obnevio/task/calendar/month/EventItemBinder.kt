/*
 * Fills one row of the month list for a schedule event, setting its title, calendar label, icon,
 * time range, colors and reminder and repeat flags. onCreateViewHolder inflates the row, and
 * EventHolder looks up its child views once. onBindViewHolder then writes one event into those
 * views, choosing the time text through nested cases: whether the start or end falls today,
 * whether both fall on one day, whether DateTimeUtils.isSameYear accepts the start, and whether
 * the event is all-day. Every time string comes from one shared formatter and one shared Date, so
 * each branch sets the pattern and the time just before it formats. Clicks reach the constructor's
 * listener with the holder's adapter position, either from the row's own listener or through
 * dispatchClick.
 */
package com.obnevio.task.calendar.month

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.DateTimeUtils
import me.drakeet.multitype.ItemViewBinder
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Binds a [ScheduleEvent] to its item view in the month list.
 */

class EventItemBinder(val context: Context,
                      private val clickListener: (event: ScheduleEvent?, position: Int) -> Unit
) : ItemViewBinder<ScheduleEvent, EventItemBinder.EventHolder>() {
    /**
     * One formatter serves every bind. Its pattern is whatever the previous branch left, so each
     * branch calls applyPattern before it formats.
     */
    private val mDateFormat: Lazy<SimpleDateFormat> = lazy {
        SimpleDateFormat()
    }
    /**
     * Scratch Date. Every branch sets its time right before formatting, so its initial value is
     * never shown.
     */
    private val sharedDate by lazy {
        Date()
    }
    /**
     * Resolved on first use through the constructor's context. Inside onBindViewHolder, a local of
     * the same name shadows it.
     */
    private val allDayText: String by lazy {
        context.getString(R.string.event_all_day)
    }
    private val todayText: String by lazy {
        context.getString(R.string.task_today)
    }
    /**
     * These five patterns differ by whether they include a year and an hour. timeFormatHasHour is
     * used for an end time that needs no date, either because it is today or because it falls on
     * the start's day.
     */
    private val timeFormatHasNoYear: String by lazy {
        context.getString(R.string.task_time_format_without_year)
    }
    private val timeFormatHasYear: String by lazy {
        context.getString(R.string.task_time_format_with_year)
    }
    private val timeFormatHasYearHour: String by lazy {
        context.getString(R.string.task_time_format_with_year_with_hour)
    }
    private val timeFormatHasHour: String by lazy {
        context.getString(R.string.task_time_format_with_hour)
    }
    private val timeFormatHasNoYearHour: String by lazy {
        context.getString(R.string.task_time_format_without_year_with_hour)
    }
    /**
     * Shown for the "default_calendar" id, and when a non-system event has no calendarName.
     */
    private val defaultCalendarName: String by lazy {
        context.getString(R.string.event_default_calendar_name)
    }
    private val systemCalendarName: String by lazy {
        context.getString(R.string.event_system_calendar_name)
    }
    /**
     * Green marks the time of an unfinished event that starts today. Gray marks other times and
     * finished titles.
     */
    private val green: Int by lazy {
        context.resources.getColor(R.color.evertime_color_green)
    }
    private val gray: Int by lazy {
        context.resources.getColor(R.color.evertime_color_a0a0af)
    }
    private val dark: Int by lazy {
        context.resources.getColor(R.color.evertime_color_1f1f26)
    }

    /**
     * Every view is set on every bind, because recycled rows keep whatever the previous event
     * wrote.
     */
    override fun onBindViewHolder(holder: EventHolder, event: ScheduleEvent) {
        holder.titleView.text = event.title.toString()
        // Precedence is system event, then the "default_calendar" id, then calendarName. A null
        // calendarName falls back to the default name.
        holder.calendarView.text = " , " + if (event.systemEvent) {
            systemCalendarName
        } else if ("default_calendar" == event.calendarId) {
            defaultCalendarName
        } else {
            event.calendarName ?: defaultCalendarName
        }
        if (event.systemEvent) {
            runCatching {
                // mutate() keeps the tint off the drawable state shared with other rows that load
                // the same resource. A displayColor of 0 leaves the drawable's own color.
                val sysDrawable = ContextCompat.getDrawable(context, R.drawable.ic_shape_list_sys_event)?.mutate()
                if (sysDrawable != null) {
                    if (event.displayColor != 0) {
                        sysDrawable.setTint(event.displayColor)
                    }
                    holder.iconView.setImageDrawable(sysDrawable)
                }
            }.onFailure {
                // If anything in the tinting path throws, the row still gets the system icon,
                // untinted.
                holder.iconView.setImageResource(R.drawable.ic_shape_list_sys_event)
            }
        } else {
            holder.iconView.setImageResource(R.drawable.ic_shape_list_event_icon)
        }
        val startMills = event.eventStartTime
        var endMills = event.eventEndTime
        val isAllDay = event.allDay
        // Step the end of an all-day event back by one millisecond
        if (isAllDay) {
            // An end at exactly midnight thus counts on the last covered day. For example, 00:00
            // to the next 00:00 becomes 00:00 to 23:59:59.999 of one day, so the event is handled
            // as a one-day event rather than a two-day span.
            endMills -= 1
        }
        // Unlike the calendar label's " , ", this separator has no space before the comma. It is
        // appended after the date text.
        val allDayText = " ," + allDayText

        val isToday = DateUtils.isToday(startMills)
        val isEndTimeToday = DateUtils.isToday(endMills)
        // Both ends are today. An all-day event reads "today, all day"; a timed one reads today
        // followed by start-end in the hour-only pattern.
        val timeText = if (isToday && isEndTimeToday) {
            if (isAllDay) {
                StringBuilder().append(todayText).append(allDayText).toString()
            } else {
                mDateFormat.value.applyPattern(timeFormatHasHour)
                sharedDate.time = startMills
                val startTime = mDateFormat.value.format(sharedDate)
                sharedDate.time = endMills
                val endTime = mDateFormat.value.format(sharedDate)
                "$todayText $startTime-$endTime"
            }
        } else {
            // Starts today and ends on a later day. An all-day event shows only the end date; a
            // timed one shows today with the start hour, then the end date and hour.
            if (isToday) {
                if (isAllDay) {
                    mDateFormat.value.applyPattern(timeFormatHasNoYear)
                    sharedDate.time = endMills
                    val formatDate = mDateFormat.value.format(sharedDate)
                    "$todayText - $formatDate$allDayText"
                } else {
                    mDateFormat.value.applyPattern(timeFormatHasHour)
                    sharedDate.time = startMills
                    val startTime = "$todayText ${mDateFormat.value.format(sharedDate)}"
                    mDateFormat.value.applyPattern(timeFormatHasNoYearHour)
                    sharedDate.time = endMills
                    val endTime = mDateFormat.value.format(sharedDate)
                    "$startTime - $endTime"
                }
            } else {
                // Ends today but started earlier: the mirror of the case above, with the start
                // date shown and today placed on the end.
                if (isEndTimeToday) {
                    if (isAllDay) {
                        mDateFormat.value.applyPattern(timeFormatHasNoYear)
                        sharedDate.time = startMills
                        val formatDate = mDateFormat.value.format(sharedDate)
                        "$formatDate - $todayText$allDayText"
                    } else {
                        mDateFormat.value.applyPattern(timeFormatHasNoYearHour)
                        sharedDate.time = startMills
                        val startTime = mDateFormat.value.format(sharedDate)
                        mDateFormat.value.applyPattern(timeFormatHasHour)
                        sharedDate.time = endMills
                        "$startTime - $todayText ${mDateFormat.value.format(sharedDate)}"
                    }
                } else {
                    // Neither end is today. A compareDays result of 0 means one day, so the end
                    // needs only the hour pattern.
                    if (DateTimeUtils.compareDays(startMills, endMills) == 0) {
                        if (DateTimeUtils.isSameYear(startMills)) {
                            if (isAllDay) {
                                mDateFormat.value.applyPattern(timeFormatHasNoYear)
                                sharedDate.time = startMills
                                val time = mDateFormat.value.format(sharedDate)
                                "$time$allDayText"
                            } else {
                                mDateFormat.value.applyPattern(timeFormatHasNoYearHour)
                                sharedDate.time = startMills
                                val time = mDateFormat.value.format(sharedDate)
                                mDateFormat.value.applyPattern(timeFormatHasHour)
                                sharedDate.time = endMills
                                val endTime = mDateFormat.value.format(sharedDate)
                                "$time - $endTime"
                            }
                        } else {
                            if (isAllDay) {
                                mDateFormat.value.applyPattern(timeFormatHasYear)
                                sharedDate.time = startMills
                                val time = mDateFormat.value.format(sharedDate)
                                "$time$allDayText"
                            } else {
                                mDateFormat.value.applyPattern(timeFormatHasYearHour)
                                sharedDate.time = startMills
                                val time = mDateFormat.value.format(sharedDate)
                                mDateFormat.value.applyPattern(timeFormatHasHour)
                                sharedDate.time = endMills
                                val endTime = mDateFormat.value.format(sharedDate)
                                "$time - $endTime"
                            }
                        }
                    } else {
                        if (DateTimeUtils.isSameYear(startMills)) {
                            // Multi-day within the accepted year. The same pattern formats both
                            // ends, and the all-day suffix is added only for all-day events.
                            val startFormatter = if (isAllDay) {
                                mDateFormat.value.applyPattern(timeFormatHasNoYear)
                                mDateFormat.value
                            } else {
                                mDateFormat.value.applyPattern(timeFormatHasNoYearHour)
                                mDateFormat.value
                            }
                            sharedDate.time = startMills
                            val startTime = startFormatter.format(sharedDate)
                            sharedDate.time = endMills
                            val endTime = startFormatter.format(sharedDate)
                            "$startTime - $endTime${if (isAllDay) allDayText else ""}"
                        } else {
                            // Multi-day outside that year. Both ends carry the year, with the hour
                            // added only for timed events.
                            if (isAllDay) {
                                mDateFormat.value.applyPattern(timeFormatHasYear)
                                sharedDate.time = startMills
                                val startTime = mDateFormat.value.format(sharedDate)
                                sharedDate.time = endMills
                                val endTime = mDateFormat.value.format(sharedDate)
                                "$startTime - $endTime$allDayText"
                            } else {
                                mDateFormat.value.applyPattern(timeFormatHasYearHour)
                                sharedDate.time = startMills
                                val startTime = mDateFormat.value.format(sharedDate)
                                sharedDate.time = endMills
                                val endTime = mDateFormat.value.format(sharedDate)
                                "$startTime - $endTime"
                            }
                        }
                    }
                }
            }
        }
        holder.timeView.text = timeText
        // This reads the unadjusted eventStartTime. An event that started yesterday and ends today
        // stays gray even though its text shows today.
        if (DateUtils.isToday(event.eventStartTime) && !event.isFinished) {
            holder.timeView.setTextColor(green)
        } else {
            holder.timeView.setTextColor(gray)
        }

        // Finished events get a gray title and a 30% opaque icon. The else branch restores both,
        // because rows are recycled.
        if (event.isFinished) {
            holder.titleView.setTextColor(gray)
            holder.iconView.alpha = 0.3f
        } else {
            holder.titleView.setTextColor(dark)
            holder.iconView.alpha = 1f
        }

        // GONE also removes the icon's space, so the row closes up when an event has no reminder
        // or no repeat.
        holder.ivReminder.visibility = if (event.hasReminder()) View.VISIBLE else View.GONE
        holder.ivRepeat.visibility = if (event.isRepeatEvent()) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener {
            // adapterPosition is read when the click happens, not at bind time, so it reflects
            // moves since binding. It can be NO_POSITION (-1) if the item has left the adapter.
            clickListener.invoke(event, holder.adapterPosition)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EventHolder {
        // Passing parent lets the row take its layout params, and attachToRoot is false because
        // the RecyclerView attaches the view itself.
        val view = inflater.inflate(R.layout.event_item_view, parent, false)
        return EventHolder(view)
    }

    companion object {
        /** The item click as the shared RalveRixClickListener routes it: the same call as the bound listener's. */
        @JvmStatic
        fun dispatchClick(binder: EventItemBinder, event: ScheduleEvent, holder: EventHolder, view: View) {
            // Gives outside callers access to the private clickListener with the same arguments
            // the row listener passes.
            binder.clickListener.invoke(event, holder.adapterPosition)
        }
    }

    /**
     * Looks each view up once per holder. The ids must exist in event_item_view, because a missing
     * one fails when the non-null property is assigned.
     */
    class EventHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_event_title)
        val timeView: TextView = itemView.findViewById(R.id.tv_event_time)
        val calendarView: TextView = itemView.findViewById(R.id.tv_event_calendar)
        val ivReminder: ImageView = itemView.findViewById(R.id.iv_reminder_time_flag)
        val ivRepeat: ImageView = itemView.findViewById(R.id.iv_repeat_flag)
        val iconView: ImageView = itemView.findViewById(R.id.iv_event_icon)

    }
}
