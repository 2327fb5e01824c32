/*
 * Error handler for voice reporting: it pauses the fragment's translation, then logs the throwable
 * when that log level is enabled.
 */
package com.obnevio.everscan.ui.transcription.base

import logging3.Timber as Logger

class ReportVoiceErrorAction(
    private val fragment: BaseRealTimeFragment
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        fragment.pauseTranslation()
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "BaseRealTimeFragment reportNoteWithVoice error is $throwable")
        }
    }
}
