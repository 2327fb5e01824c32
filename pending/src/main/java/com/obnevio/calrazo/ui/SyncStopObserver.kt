/*
 * Each emission, cast to Boolean, stops offline sync on the fragment and disposes its stored
 * offline timer, if any.
 */
package com.obnevio.calrazo.ui

import androidx.lifecycle.Observer

internal class SyncStopObserver<T>(private val fragment: CalraZoAudioListFragment) : Observer<Any> {
    override fun onChanged(it: Any) {
        val syncing = it as Boolean
        fragment.stopOfflineSync()
        CalraZoAudioListFragment.getOfflineDisposable(fragment)?.dispose()
    }
}
