/*
 * Calls fetchTaskStatus every 10 seconds, starting after a first 10-second wait, until the calling
 * coroutine is cancelled.
 */
package com.obnevio.peltelio.note.presenter

import kotlinx.coroutines.delay

suspend fun AiMediaNoteViewModel.startPolling(
    noteGuid: String,
    isLinked: Boolean,
    taskType: Int
) {
    delay(10000L)
    while (true) {
        fetchTaskStatus(noteGuid, isLinked, taskType)
        delay(10000L)
    }
}
