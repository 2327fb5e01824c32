/*
 * Logs the encoding error and passes the start and current times to the fragment, which decides
 * whether to dismiss the dialog; nothing is saved on this path.
 */
package com.obnevio.everscan.ui.translate

import kotlin.jvm.internal.Ref
import logging3.Timber as Logger

class Mp3EncodeErrorHandler(private val fragment: CalraZoProOfflineTranslateFragment,
                            private val waveToMp3StartTime: Ref.LongRef) : (Throwable) -> kotlin.Unit {
    override fun invoke(error: Throwable) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - wavToMp3Encoder doOnError =  $error ")
        }
        fragment.dismissDialogIfElapsed(waveToMp3StartTime.element, System.currentTimeMillis())
    }
}
