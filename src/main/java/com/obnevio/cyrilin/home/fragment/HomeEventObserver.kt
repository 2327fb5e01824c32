/*
 * Hands every changed value straight to callback; kinds 0, 1 and any other value all take the same
 * path.
 */
package com.obnevio.cyrilin.home.fragment

import androidx.lifecycle.Observer

class HomeEventObserver(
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
