package com.obnevio.calrazo.ui

import androidx.lifecycle.Observer

class CallbackObserver(val callback: (Any?) -> Unit, val type: Int) : Observer<Any?> {
    /**
     * Every type value passes value to callback unchanged, so type has no effect on behaviour.
     */
    override fun onChanged(value: Any?) {
        // 0: audio detail screen, 1: note review settings, else: polish screen
        when (type) {
            0 -> callback.invoke(value)
            1 -> callback.invoke(value)
            else -> callback.invoke(value)
        }
    }
}
