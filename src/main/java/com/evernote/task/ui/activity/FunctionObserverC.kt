/*
 * Turns a callback into a lifecycle Observer: every changed value, including null, reaches
 * callback unchanged, whichever of the three branches kind selects.
 */
package com.evernote.task.ui.activity

import androidx.lifecycle.Observer

class FunctionObserverC(
    val callback: (Any?) -> Unit,
    val kind: Int,
): Observer<Any?> {
    override fun onChanged(t: Any?) {
        if (kind == 0) {
            callback.invoke(t)
        } else if (kind == 1) {
            callback.invoke(t)
        } else {
            callback.invoke(t)
        }
    }
}
