/*
 * Runs the given suspend block directly in the caller's coroutine and waits for it.
 */
package com.obnevio.task.calendar.helper

internal suspend fun scheduleSyncJob(block: suspend () -> Unit) {
        block.invoke()
    }
