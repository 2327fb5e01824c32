package com.obnevio.ai.talk.fragment

import androidx.lifecycle.Observer

class NotePluginChangeObserver(
    val callback: (Any?) -> Unit,
    mode: Int,
) :
    Observer<Any?> {
    /**
     * Stored only; every mode passes the value on unchanged.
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
        // Every branch forwards t to callback, so mode does not change behavior.
        when (mMode) {
            0 -> {
                callback.invoke(t)
            }

            else -> callback.invoke(t)
        }
    }
}
