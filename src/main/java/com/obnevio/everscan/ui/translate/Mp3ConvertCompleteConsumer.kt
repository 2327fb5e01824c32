/*
 * Runs when the WAV-to-MP3 conversion succeeds and decides when to export the result. It reads the
 * output path from the ref that the conversion source fills in. It exports at once if the fragment
 * is detached or the transfer dialog is missing or hidden. Otherwise it exports and dismisses the
 * dialog, after a delay when needed.
 */
package com.obnevio.everscan.ui.translate

import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import logging3.Timber as Logger

internal class Mp3ConvertCompleteConsumer<T>(
        val fragment: TranslateFragment,
        val startTimeRef: Ref.LongRef,
        val outputPathRef: Ref.ObjectRef<String>
) : Consumer<Any?> {
    override fun accept(t: Any?) {
        t as Boolean
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - wavToMp3Encoder complete $t ")
        }

        val shouldExportDirectly = fragment.isDetached || fragment.transferDialog == null || !fragment.transferDialog!!.isShowing
        if (shouldExportDirectly) {
            fragment.exportMaterial(outputPathRef.element!!)
        } else {
            // keep the showing dialog up for at least one second
            val currentTimeMillis = System.currentTimeMillis()
            // The delay is a fixed 1000 ms, not the time remaining. If conversion took 300 ms, the
            // export happens about 1300 ms after the start.
            if (currentTimeMillis - startTimeRef.element < 1000) { // delay some time
                fragment.mHandler.postDelayed(DismissDialogRunnable2(this@Mp3ConvertCompleteConsumer), 1000 * 1L)
            } else {
                fragment.exportMaterial(outputPathRef.element!!)
                fragment.transferDialog?.dismiss()
            }
        }
    }
}
