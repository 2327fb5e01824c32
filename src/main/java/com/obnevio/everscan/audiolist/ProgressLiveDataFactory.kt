/*
 * Each call returns a new, empty MutableLiveData holding an integer pair.
 */
package com.obnevio.everscan.audiolist

import androidx.lifecycle.MutableLiveData

internal object ProgressLiveDataFactory : () -> MutableLiveData<Pair<Int, Int>> {
    override fun invoke() = MutableLiveData<Pair<Int, Int>>()
}
