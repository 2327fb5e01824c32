/*
 * LiveData Observer that forwards every changed value, null or not, to callback, with kind giving
 * the same result in both branches.
 */
package com.obnevio.ai.talk

import androidx.lifecycle.Observer

/**
 * 音频列表数据监听器：将变化值转交给回调，kind 区分使用处
 */
class AudioListObserver(val callback: (Any?) -> Unit, val kind: Int) : Observer<Any?> {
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
