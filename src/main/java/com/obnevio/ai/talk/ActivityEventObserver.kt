/*
 * Adapts a LiveData Observer to a plain callback: onChanged hands each new value, null included,
 * straight to callback for every kind value.
 */
package com.obnevio.ai.talk

import androidx.lifecycle.Observer

/**
 * LiveData 主线程回调器：将变化值转交给回调，kind 区分使用处
 */
class ActivityEventObserver(val callback: (Any?) -> Unit, val kind: Int) : Observer<Any?> {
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
