/*
 * Reacts to each list of offline sync marks for the file currently being synced. When the fragment
 * has a current file, it cancels the pending mark delete timer, observes the sync result for that
 * file with these marks, sends command byte 99 with the file name, and arms a five second timeout.
 */
package com.obnevio.calrazo.ui

import android.util.Log
import androidx.lifecycle.Observer
import java.util.concurrent.TimeUnit

/**
 * observe the offline audio sync marks and delete file when sync finish
 */
internal class OfflineMarksObserver<T>(internal val fragment: CalraZoAudioListFragment) : Observer<Any> {
    override fun onChanged(it: Any) {
        val marks = it as ArrayList<LongArray>
        val logger = logging3.Timber
        if (logger.isLoggable(Log.INFO, null)) {
            val message = "offline marks length:" + marks.size
            logger.log(Log.INFO, null, null, "[EVER_PIN] - " + message)
        }
        // With no current file the marks are only logged.
        if (fragment.currentFile != null) {
            CalraZoAudioListFragment.getMarkDeleteDisposable(fragment)?.dispose()
            fragment.observeSyncResult(fragment.currentFile!!, marks)
            fragment.calraZoViewModel?.sendParamsCommand(99.toByte(), fragment.currentFile!!.fileName)
            // The chain is built from just(1), 5 seconds, the main thread scheduler and
            // DeleteTimeoutConsumer; the returned disposable is stored through
            // setOfflineDisposable, which SyncStopObserver later disposes.
            CalraZoAudioListFragment.setOfflineDisposable(fragment,
                    io.reactivex.Observable.just(1).x(5L, TimeUnit.SECONDS)
                            .C0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .A0(DeleteTimeoutConsumer<Any>(this),
                                    io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                                    io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                                    io.reactivex.internal.functions.Functions.emptyConsumer()))
        }
    }
}
