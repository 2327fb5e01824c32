package com.obnevio.clipper

import com.obnevio.clipper.bean.ClipBean

/**
 * A listener with two callbacks, onClipReady and onClipError. This
 * is the delegate of [WebViewClipper] that receives its clip results
 */
interface ClipListener {
    /**
     * Called with the finished clip, delivered through ClipNotifyRunnable.
     */
    fun onClipReady(bean: ClipBean)
    fun onClipError(clipError: WebViewClipper.ClipError, text: String?)
}
