/*
 * Adapts a lambda to a LiveData Observer and passes each changed value straight to the callback,
 * whatever callbackType holds.
 */
package com.obnevio.everheadset.translate

import androidx.lifecycle.Observer

class CallbackObserver(
    private val callback: (Any?) -> Unit,
    private val callbackType: Int
) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        when (callbackType) {
            0 -> callback(t)
            else -> callback(t)
        }
    }
}
