/*
 * Logs an encoder failure and leaves the dialog decision to dismissDialogIfShownLongEnough,
 * passing the start time and current time. The throwable is not rethrown.
 */
package com.obnevio.everscan.ui.translate

import kotlin.jvm.internal.Ref
import logging3.Timber as Logger

class WaveToMp3ErrorHandler(private val fragment: TranslateFragment, private val waveToMp3StartTime: Ref.LongRef) :
    Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - wavToMp3Encoder doOnError =  $it ")
        }
        fragment.dismissDialogIfShownLongEnough(waveToMp3StartTime.element, System.currentTimeMillis())
    }
}
