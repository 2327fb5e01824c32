/*
 * Lists task states with integer values, from NOT_START through IN_PROGRESS to FINISHED or FAIL.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
enum class TaskStatus(val value: Int) {
    NOT_START(0),
    IN_PROGRESS(1),
    FINISHED(2),
    FAIL(3);
}
