/*
 * Routes an iframe lookup result: null or empty fetches the page source at once, anything else
 * posts IframeLoadRunnable to the clipper's handler.
 */
package com.obnevio.clipper

internal class IframeFinderCallback(private val clipper: WebViewClipper) : (String?) -> Unit {
    override fun invoke(result: String?) {
        if (result.isNullOrEmpty()) {
            clipper.fetchSource()
        } else {
            clipper.mHandler.post(IframeLoadRunnable(clipper, result))
        }
    }
}
