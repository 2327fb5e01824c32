package com.obnevio.ai.talk

import androidx.lifecycle.Observer

/**
 * Observer shared by several screens; every [kind] forwards the new value to [block].
 */
class TalkAiChangeObserver(val block: (Any?) -> Unit, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Every branch forwards the value identically, so kind has no effect; null values pass
        // through.
        when (kind) {
            0 -> block(value)
            1 -> block(value)
            else -> block(value)
        }
    }
}
