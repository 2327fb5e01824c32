/*
 * Adapts a one-argument lambda to a LiveData Observer; every kind passes each changed value
 * straight to callback.
 */
package com.obnevio.ai.talk.vm

import androidx.lifecycle.Observer

class FunctionObserver(val callback: (Any?) -> Unit, val kind: Int) : Observer<Any?> {
    override fun onChanged(it: Any?) {
        when (kind) {
            0 -> callback.invoke(it)
            else -> callback.invoke(it)
        }
    }
}
