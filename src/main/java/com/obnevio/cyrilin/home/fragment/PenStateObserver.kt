package com.obnevio.cyrilin.home.fragment

import androidx.lifecycle.Observer
import com.obnevio.ralverix.RalveRixCardManager

class PenStateObserver(
    val owner: Any,
    val kind: Int
) : Observer<Any?> {
    /**
     * Kind 0 calls owner as a callback; otherwise owner must be RalveRixCardManager and value a
     * Pair or null.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> (owner as (Any?) -> Unit).invoke(value)
            else -> RalveRixCardManager.onStateChanged(
                owner as RalveRixCardManager,
                value as Pair<*, *>?
            )
        }
    }
}
