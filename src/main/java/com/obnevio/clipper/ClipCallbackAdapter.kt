/*
 * Forwards clip results and errors to static handlers on ClipSessionController, along with the
 * controller and clip state fixed at construction.
 */
package com.obnevio.clipper

import com.obnevio.clipper.bean.ClipBean

class ClipCallbackAdapter
  internal constructor(private val controller: ClipSessionController, private val state: ClipState) : ClipListener {
  override fun onClipReady(clip: ClipBean) {
    ClipSessionController.handleClipReady(controller, clip, state)
  }

  override fun onClipError(error: WebViewClipper.ClipError, message: String?) {
    ClipSessionController.handleClipError(controller, error, message, state)
  }
}
