package com.obnevio.ai.talk

import androidx.lifecycle.Observer

/**
 * Observer that forwards every change to [callback]; all branches behave alike.
 */
class ExtendedViewModelObserver<T>(
    val callback: (T) -> Unit,
    val branch: Int
) : Observer<T> {
    /**
     * Every value is passed on unchanged, whatever branch holds.
     */
    override fun onChanged(t: T) {
        callback(t)
    }
}
