package com.obnevio.clipper

import logging3.Timber as Logger

class IframeLoadRunnable(val clipper: com.obnevio.clipper.WebViewClipper, val iframeSrc: String) :
    java.lang.Runnable {
    override fun run() {
        clipper.stopLoading()
        val rawIframeSrc = iframeSrc.replace("\"", "")
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "iframeSrc: $rawIframeSrc")
        }
        // the frame's page is clipped in the same mode as the page that holds it
        clipper.startClip(rawIframeSrc, clipper.mHandler, clipper.clipMode)
    }
}
