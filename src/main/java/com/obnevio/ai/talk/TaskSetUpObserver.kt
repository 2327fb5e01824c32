/*
 * Sends each observed value straight to callback; index picks between two identical branches.
 */
package com.obnevio.ai.talk

import androidx.lifecycle.Observer

class TaskSetUpObserver(val callback: (Any?) -> Unit, val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> with(callback) { invoke(value) }
            else -> with(callback) { invoke(value) }
        }
    }
}
