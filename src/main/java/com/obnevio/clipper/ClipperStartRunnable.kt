/*
 * Clips the held clipper's whole page when the runnable is run.
 */
package com.obnevio.clipper

class ClipperStartRunnable(val clipper: com.obnevio.clipper.WebViewClipper) : java.lang.Runnable {
    override fun run() {
        clipper.clipFullPage()
    }
}
