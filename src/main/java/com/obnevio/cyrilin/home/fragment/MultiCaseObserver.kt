/*
 * Relays every value it observes to callback as is; the kind given at construction does not change
 * that behaviour.
 */
package com.obnevio.cyrilin.home.fragment

import androidx.lifecycle.Observer

class MultiCaseObserver(
    val callback: (Any?) -> Unit,
    val kind: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> callback(value)
            1 -> callback(value)
            else -> callback(value)
        }
    }
}
