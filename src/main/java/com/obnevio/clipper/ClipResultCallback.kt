/*
 * Completes one clip attempt for a ClipSessionController by logging the outcome and starting the
 * image download only on success. It then completes the token and finishes the session.
 */
package com.obnevio.clipper

import com.evernote.clipper.ClipItem
import com.obnevio.clipper.bean.ClipBean
import logging3.Timber as Logger

/**
 * Receives the result of a clip: logs it, starts the image download
 * on success, completes the token and always finishes the session.
 */
class ClipResultCallback(
    private val controller: ClipSessionController,
    private val token: Int,
    private val session: ClipState,
    private val clipBean: ClipBean,
    private val clipInfo: ClipItem,
): (Boolean) -> Unit {
    override operator fun invoke(success: Boolean) {
        try {
            if (!success) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "failed to clip ${clipBean.baseURL}")
                }
            } else {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "clip successfully mode is ${clipInfo.type}")
                }
                MitaNoImageDownloadManager.start(controller.mAccount, controller.context)
            }
            // Reached on both outcomes; an exception thrown here or above is logged instead of
            // escaping.
            controller.completeToken(token)
        } catch (ex: Exception) {
            Logger.log(6, null, ex, null)
        } finally {
            // This runs in finally, so the session is finished even when completing the token or
            // starting the download throws.
            controller.finishSession(session)
        }
    }

}
