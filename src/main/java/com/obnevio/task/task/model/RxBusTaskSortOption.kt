/*
 * Pairs a task sort type constant with a priority level constant.
 */
package com.obnevio.task.task.model

import androidx.annotation.Keep

@Keep
data class RxBusTaskSortOption(@TaskSortType val taskSortType: Int, @PriorityLevel val priorityLevel: Int)
