/*
 * Maps main tabs to stored ints and back; unknown ints fall back to the task tab.
 */
package com.obnevio.task.main

enum class MainTabType(val value: Int) {
    TAB_TASK(0),
    TAB_CALENDAR(1),
    TAB_MATRIX(2),
    ;

    companion object {
        fun fromValue(value: Int): MainTabType = when (value) {
            1 -> TAB_CALENDAR
            2 -> TAB_MATRIX
            else -> TAB_TASK
        }
    }
}
