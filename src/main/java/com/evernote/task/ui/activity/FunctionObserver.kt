/*
 * Adapts a plain callback to a lifecycle Observer: every onChanged value, null included, is passed
 * to callback, whatever kind holds.
 */
package com.evernote.task.ui.activity

import androidx.lifecycle.Observer

class FunctionObserver(
    val callback: (Any?) -> Unit,
    val kind: Int,
): Observer<Any?> {
    override fun onChanged(t: Any?) {
        if (kind == 0) {
            callback.invoke(t)
        } else {
            callback.invoke(t)
        }
    }
}
