package com.obnevio.ai.talk

import androidx.lifecycle.Observer

/**
 * Observer shared by several screens; every [kind] forwards the new value to [block].
 */
class TalkAiUiObserver(val block: (Any?) -> Unit, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Every kind forwards the value the same way, and null values reach block unchanged.
        when (kind) {
            0 -> block(value)
            1 -> block(value)
            else -> block(value)
        }
    }
}
