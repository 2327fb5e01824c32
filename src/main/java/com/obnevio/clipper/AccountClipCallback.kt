package com.obnevio.clipper

/**
 * Starts the web clip image download when the clip succeeded.
 */
class AccountClipCallback(
    private val controller: ClipSessionController,
) : (Boolean) -> Unit {
    override operator fun invoke(success: Boolean) {
        // As in SessionClipCallback, failure is ignored and success starts the download.
        if (success) {
            MitaNoImageDownloadManager.start(controller.mAccount, controller.context)
        }
    }
}
