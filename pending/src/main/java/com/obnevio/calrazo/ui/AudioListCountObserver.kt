/*
 * Observer that casts each emitted value to Int and passes it to refreshConnectionState as the
 * count.
 */
package com.obnevio.calrazo.ui

import androidx.lifecycle.Observer

internal class AudioListCountObserver<T>(private val fragment: CalraZoAudioListFragment) : Observer<Any> {
    override fun onChanged(it: Any) {
        val count = it as Int
        CalraZoAudioListFragment.refreshConnectionState(fragment, count)
    }
}
