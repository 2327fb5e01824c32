/*
 * Passes every LiveData value to callback unchanged; both index branches do the same thing.
 */
package com.obnevio.ai.talk

import androidx.lifecycle.Observer

class RecordingObserver(val callback: (Any?) -> Unit, val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> with(callback) { invoke(value) }
            else -> with(callback) { invoke(value) }
        }
    }
}
