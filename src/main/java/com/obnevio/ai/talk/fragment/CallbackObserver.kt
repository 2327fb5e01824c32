/*
 * Wraps a Kotlin function as a LiveData Observer, so every changed value goes to the callback
 * whatever type holds.
 */
package com.obnevio.ai.talk.fragment

import androidx.lifecycle.Observer

class CallbackObserver<T>(val callback: (T) -> Unit, val type: Int) : Observer<T> {
    override fun onChanged(value: T) {
        when (type) {
            0 -> {
                callback(value)
            }
            else -> {
                callback(value)
            }
        }
    }

}
