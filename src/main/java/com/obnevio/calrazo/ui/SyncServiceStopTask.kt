/*
 * When run, starts a library sync through LibrarySyncService. A single shared instance is reused.
 */
package com.obnevio.calrazo.ui

import com.obnevio.library.http.LibrarySyncService

internal class SyncServiceStopTask private constructor() : Runnable {

    override fun run() {
        LibrarySyncService.startSync()
    }

    companion object {

        val instance = SyncServiceStopTask()
    }
}
