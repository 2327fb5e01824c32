/*
 * Base for calendar items of the kinds named by the TYPE_ constants, giving every property a
 * neutral default (zero times, false flags, empty strings) so subclasses override only what
 * applies to them.
 */
package com.obnevio.task.calendar.common

abstract class IEventCategory {

  open val type: Int
    get() = 0

  open val startTime: Long
    get() = 0

  open val endTime: Long
    get() = 0

  open val isAllDay: Boolean
    get() = false

  open fun inOneDay(): Boolean = true

  open val isFinished: Boolean
    get() = false

  open val iCreateTime: Long
    get() = 0

  open val iFinishTime: Long
    get() = 0

  open val iTitle: String
    get() = ""

  open val iGuid: String
    get() = ""

  companion object {
    const val TYPE_TASK = 0
    const val TYPE_EVENT = 1
    const val TYPE_NOTE = 2
  }
}
