/*
 * Forwards each observed value to handler; type 0 and any other type take the same path.
 */
package com.obnevio.noteReview.ui

import androidx.lifecycle.Observer

class SwitchObserverAlt(val handler: (Any?) -> Unit, val type: Int) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        when (type) {
            0 -> handler.invoke(t)
            else -> handler.invoke(t)
        }
    }
}
