/*
 * Lifecycle observer that passes every changed value to handler; both type branches make the same
 * call.
 */
package com.obnevio.noteReview.ui

import androidx.lifecycle.Observer

class SwitchObserver(val handler: (Any?) -> Unit, val type: Int) :
            Observer<Any?> {
            override fun onChanged(t: Any?) {
                when (type) {
                    0 -> handler.invoke(t)
                    else -> handler.invoke(t)
                }
            }
        }
