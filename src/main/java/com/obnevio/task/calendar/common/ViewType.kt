/*
 * Maps calendar view modes to integer codes and back.
 */
package com.obnevio.task.calendar.common

enum class ViewType(val value: Int) {
    LIST(0),
    DAY(1),
    WEEK(2),
    MONTH(3);
    companion object {
        /**
         * Matches on literal codes rather than on value, so a new constant also needs its own
         * branch here.
         */
        fun findById(value: Int) : ViewType {
            return when(value) {
                0 -> LIST
                1 -> DAY
                2 -> WEEK
                3 -> MONTH
                else -> LIST // unknown values fall back to LIST
            }
        }
    }
}
