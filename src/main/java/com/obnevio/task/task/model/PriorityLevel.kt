/*
 * Limits Int values to four priority constants, from none at 0 to high at 3, and lint checks them
 * through IntDef.
 */
package com.obnevio.task.task.model

import androidx.annotation.IntDef

@Retention(AnnotationRetention.RUNTIME)
@IntDef(PriorityLevel.NO_PRIORITY, PriorityLevel.LOW_PRIORITY, PriorityLevel.MEDIUM_PRIORITY, PriorityLevel.HIGH_PRIORITY)
annotation class PriorityLevel {
    companion object {
        const val NO_PRIORITY = 0

        const val LOW_PRIORITY = 1

        const val MEDIUM_PRIORITY = 2

        const val HIGH_PRIORITY = 3
    }
}
