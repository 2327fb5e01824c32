package com.obnevio.ai.talk.fragment

import androidx.lifecycle.Observer

class NoteReviewObserver(
    val callback: (Any?) -> Unit,
    mode: Int,
) :
    Observer<Any?> {
    /**
     * Stored only; every mode forwards the value unchanged.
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
        // Both branches pass t to callback, so mode does not change the outcome.
        when (mMode) {
            0 -> {
                callback.invoke(t)
            }

            else -> {
                callback.invoke(t)
            }
        }
    }
}
