package com.obnevio.clipper

/**
 * Starts the web clip image download when the clip succeeded.
 */
class SessionClipCallback(private val controller: ClipSessionController): (Boolean) -> Unit {
    override operator fun invoke(success: Boolean) {
        // A failed clip does nothing here: nothing is logged or retried.
        if (success) {
            MitaNoImageDownloadManager.start(controller.mAccount, controller.context)
        }
    }
}
