package com.obnevio.ai.talk

import androidx.lifecycle.Observer

/**
 * Observer shared by several screens; every [kind] forwards the new value to [block].
 */
class TalkAiCallbackObserver(val block: (Any?) -> Unit, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // The value is forwarded unchanged whatever kind holds, so a null value also reaches
        // block.
        when (kind) {
            0 -> block(value)
            1 -> block(value)
            else -> block(value)
        }
    }
}
