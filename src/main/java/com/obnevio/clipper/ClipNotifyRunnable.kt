package com.obnevio.clipper

import com.obnevio.clipper.bean.ClipBean

/**
 * Takes a ClipBean and notifies
 * the delegate
 */
class ClipNotifyRunnable(val clipper: WebViewClipper, val bean: ClipBean): Runnable {
    override fun run() {
        // Reads the delegate when run; if it is null, nothing is notified.
        clipper.delegate?.onClipReady(bean)
    }
}
