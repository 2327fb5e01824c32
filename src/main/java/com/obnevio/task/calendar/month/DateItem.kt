package com.obnevio.task.calendar.month

import com.obnevio.task.calendar.common.DayItem

/** The month list's header row: the day being listed (DateItemBinder shows its date and festival). */
class DateItem(val dayItem: DayItem)

/** DateItemBinder's name for the header row. */
typealias DateCell = DateItem
