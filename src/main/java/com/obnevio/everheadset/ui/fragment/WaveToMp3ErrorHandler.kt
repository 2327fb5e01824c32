/*
 * On an encoding error, logs it and passes the encoding start time and the current time to the
 * fragment's transfer dialog update.
 */
package com.obnevio.everheadset.ui.fragment

import kotlin.jvm.internal.Ref
import logging3.Timber as Logger

class WaveToMp3ErrorHandler(
    private val fragment: SoldeLioTranslateFragment,
    private val waveToMp3StartTime: Ref.LongRef
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - wavToMp3Encoder doOnError =  $throwable ")
        }
        fragment.updateTransferDialog(waveToMp3StartTime.element, System.currentTimeMillis())
    }
}
