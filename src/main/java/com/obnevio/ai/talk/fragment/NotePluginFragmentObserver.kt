package com.obnevio.ai.talk.fragment

import androidx.lifecycle.Observer

class NotePluginFragmentObserver(
    val callback: (Any?) -> Unit,
    mode: Int,
) :
    Observer<Any?> {
    /**
     * Stored only; modes 0, 1 and any other value all forward the value the same way.
     */
    val mMode: Int

    init {
        mMode = mode
    }

    /**
     * Called when the data is changed.
     * @param t  The new data
     */
    override fun onChanged(t: Any?) {
        // All three branches invoke callback with t unchanged.
        when (mMode) {
            0 -> {
                callback.invoke(t)
            }

            1 -> {
                callback.invoke(t)
            }

            else -> callback.invoke(t)
        }
    }
}
