/*
 * Lists task kinds with integer codes; the private value is read through getValue.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
enum class TaskType(private val value: Int) {
    OVERALL_TASK(0),
    TRANSFER(1),
    POLISH(2),
    AI_SUMMARY(3),
    AI_CHAPTER_OUTLINE(4),
    UPDATE_NOTE(5);

    fun getValue() = value
}
