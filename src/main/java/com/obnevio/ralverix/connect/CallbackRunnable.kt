/*
 * Wraps one onDrawView call on the given page view in a Runnable so it can run later.
 */
package com.obnevio.ralverix.connect

import com.obnevio.ralverix.notebook.PageDrawView
import com.obnevio.ralverix.sync.PageDrawViewCallback

class CallbackRunnable(private val callback: PageDrawViewCallback, private val pageView: PageDrawView) : Runnable {
    override fun run() {
        callback.onDrawView(pageView)
    }
}
