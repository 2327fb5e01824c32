/*
 * Holds shared string keys and integer codes for calendar schedules. The codes are grouped by
 * topic inside marker annotation classes, and each group's companion object carries its values.
 * Some groups use powers of two so their values can be combined with a bitwise or.
 */
package com.obnevio.task.calendar.common

object ScheduleConstant {
    const val DEFAULT_CALENDAR = "default_calendar"
    const val SKIP_HOLIDAYS = "skipHolidays"
    const val SKIP_WEEKENDS = "skipWeekends"

    @Retention(AnnotationRetention.RUNTIME)
    annotation class ScheduleOptions {
        companion object {
            const val OPTION_CANCEL = -2
            const val OPTION_NONE = -1
            const val OPTION_CURRENT = 1
            const val OPTION_OK = 1
            /**
             * OPTION_ALL is 8 and OPTION_CURRENT_AND_AFTER is 4, bits separate from the value 1.
             */
            const val OPTION_ALL = 1 shl 3
            const val OPTION_CURRENT_AND_AFTER = 1 shl 2
            /**
             * 13 is 1 or 4 or 8, the bits of OPTION_CURRENT, OPTION_CURRENT_AND_AFTER and
             * OPTION_ALL together.
             */
            const val OPTION_SHOW_ALL_ITEM = 13
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class DataState {
        companion object {
            const val CLEAN = 0
            const val DIRTY = 1
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class Operation {
        companion object {
            const val UPDATE = 1
            /**
             * DELETE is 2, a different bit from UPDATE's 1, so both can be set in one int.
             */
            const val DELETE = 1 shl 1
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class EventRepeatStyle {
        companion object {
            const val UN_SET = 0
            const val RFC5545 = 1
            const val WORKDAYS = 2
            const val LUNAR_YEAR = 3
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class AllDay {
        companion object {
            const val UN_SET = 0
            const val ALL_DAY = 1
        }
    }
}
