package com.obnevio.task.calendar.month

/** The month list's row for a day with no tasks, events or notes (EmptyItemBinder). */
class EmptyItem

/** EmptyItemBinder's name for the empty row. */
typealias EmptyCell = EmptyItem
