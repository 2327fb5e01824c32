/*
 * LiveData Observer for the recording screen's events that hands each value, including null, to
 * callback in either kind branch.
 */
package com.obnevio.ai.talk

import androidx.lifecycle.Observer

/**
 * RecordingActivity 事件监听器
 */
class RecordingEventObserver(val callback: (Any?) -> Unit, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                callback.invoke(value)
            }
            else -> {
                callback.invoke(value)
            }
        }
    }
}
