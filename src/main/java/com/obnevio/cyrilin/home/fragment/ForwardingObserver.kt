/*
 * Lifecycle observer that passes each new value unchanged to callback; kind 0 and every other kind
 * behave the same.
 */
package com.obnevio.cyrilin.home.fragment

import androidx.lifecycle.Observer

class ForwardingObserver(
    val callback: (Any?) -> Unit,
    val kind: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> callback(value)
            else -> callback(value)
        }
    }
}
