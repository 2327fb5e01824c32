/*
 * Forwards each value the observed source emits to callback unchanged; the kind field picks among
 * five branches, all of which make that same call.
 */
package com.obnevio.cyrilin.home.fragment

import androidx.lifecycle.Observer

class HomeTabObserver(
    val callback: (Any?) -> Unit,
    val kind: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> callback(value)
            1 -> callback(value)
            2 -> callback(value)
            3 -> callback(value)
            else -> callback(value)
        }
    }
}
