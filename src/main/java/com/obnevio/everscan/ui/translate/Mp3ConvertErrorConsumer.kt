/*
 * Handles a failed conversion by logging the error. It then asks the fragment to dismiss the
 * transfer dialog, passing both the recorded start time and the current time.
 */
package com.obnevio.everscan.ui.translate

import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import logging3.Timber as Logger

internal class Mp3ConvertErrorConsumer<T>(
        val fragment: TranslateFragment,
        val startTimeRef: Ref.LongRef
) : Consumer<Any?> {
    override fun accept(t: Any?) {
        t as Throwable
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - wavToMp3Encoder doOnError =  $t ")
        }
        fragment.dismissTransferDialog(startTimeRef.element, System.currentTimeMillis())
    }
}
