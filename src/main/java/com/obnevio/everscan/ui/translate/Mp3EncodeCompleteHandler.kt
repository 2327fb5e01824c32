/*
 * On encode completion it saves the output path to a note and dismisses the progress dialog; if
 * the dialog has been up for less than a second, both steps are deferred through
 * OutputPathRunnable.
 */
package com.obnevio.everscan.ui.translate

import kotlin.jvm.internal.Ref
import logging3.Timber as Logger

class Mp3EncodeCompleteHandler(private val fragment: CalraZoProOfflineTranslateFragment,
                               private val waveToMp3StartTime: Ref.LongRef,
                               private val outPutFilePath: Ref.ObjectRef<String?>) : (Boolean) -> kotlin.Unit {
    override fun invoke(result: Boolean) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - wavToMp3Encoder complete $result ")
        }
        // If the fragment is detached or no dialog is showing, the note is saved at once with no
        // delay.
        if (fragment.isDetached() || fragment.dialog == null || !fragment.dialog!!.isShowing) {
            fragment.saveToNote(outPutFilePath.element!!)
            return
        }
        val nowTime = System.currentTimeMillis()
        // Keep the progress dialog visible for at least one second
        if (nowTime - waveToMp3StartTime.element < 1000L) {
            // For example, a start time of 0 and a current time of 400 gives 400 < 1000, so the
            // post waits a full 1000 ms and the dialog stays up about 1400 ms.
            fragment.mHandler.postDelayed(OutputPathRunnable(fragment, outPutFilePath), 1000L)
        } else {
            fragment.saveToNote(outPutFilePath.element!!)
            fragment.dialog?.dismiss()
        }
    }
}
