/*
 * Limits sort choices to four constants, 0 to 3: newest created first, earliest due first, title
 * ascending, and highest priority first.
 */
package com.obnevio.task.task.model

import androidx.annotation.IntDef

@Retention(AnnotationRetention.RUNTIME)
@IntDef(
    TaskSortType.SORT_BY_CREATE_TIME_DESC,
    TaskSortType.SORT_BY_DUE_TIME_ASC,
    TaskSortType.SORT_BY_TITLE_ASC,
    TaskSortType.SORT_BY_PRIORITY_DESC
)
annotation class TaskSortType {
    companion object {
        const val SORT_BY_CREATE_TIME_DESC = 0

        const val SORT_BY_DUE_TIME_ASC = 1

        const val SORT_BY_TITLE_ASC = 2

        const val SORT_BY_PRIORITY_DESC = 3
    }
}
