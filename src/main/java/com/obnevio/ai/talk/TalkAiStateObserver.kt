package com.obnevio.ai.talk

import androidx.lifecycle.Observer

/**
 * Observer shared by several screens; every [kind] forwards the new value to [block].
 */
class TalkAiStateObserver(val block: (Any?) -> Unit, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // All three branches are identical; any kind, including unknown ones, just forwards the
        // value.
        when (kind) {
            0 -> block(value)
            1 -> block(value)
            else -> block(value)
        }
    }
}
