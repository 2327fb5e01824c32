/*
 * Runs when the delete timer set up in OfflineMarksObserver fires: resets the sync state of that
 * observer's fragment, then logs the timeout at INFO.
 */
package com.obnevio.calrazo.ui

import android.util.Log
import io.reactivex.functions.Consumer

/**
 * consume of timeout for delete offline file
 */
internal class DeleteTimeoutConsumer<T>(private val owner: OfflineMarksObserver<*>) : Consumer<Any> {
    override fun accept(t: Any) {
        CalraZoAudioListFragment.resetSyncState(owner.fragment)
        val logger = logging3.Timber
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "[EVER_PIN] - delete file timeout callback")
        }
    }
}
