/*
 * Calls OfflineFileStore.checkCacheState from a suspending function.
 */
package com.obnevio.task.calendar.helper

internal suspend fun reminderCountSuspendLambda() {
    OfflineFileStore.checkCacheState()
}
