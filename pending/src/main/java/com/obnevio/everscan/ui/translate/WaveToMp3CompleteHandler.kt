/*
 * Ends the WAV-to-MP3 step by passing the output path to the fragment. The path lives in a Ref
 * shared with the caller and is read only when invoked, so it must be set by then.
 */
package com.obnevio.everscan.ui.translate

import kotlin.jvm.internal.Ref
import logging3.Timber as Logger

class WaveToMp3CompleteHandler(
    private val fragment: TranslateFragment,
    private val waveToMp3StartTime: Ref.LongRef,
    val outPutFilePath: Ref.ObjectRef<String?>
) : Function1<Boolean?, Unit> {
    private fun invokeInternal(it: Boolean?) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - wavToMp3Encoder complete $it ")
        }
        if (!fragment.isDetached && fragment.progressDialog?.isShowing == true) {
            val interval = System.currentTimeMillis() - waveToMp3StartTime.element
            // Under 1000 ms since the start, DismissDialogRunnable is posted a full 1000 ms later,
            // so a 400 ms encode gets it at about 1400 ms. When the fragment is detached or no
            // dialog is showing, the note is saved at once.
            if (interval < 1000) {
                fragment.handler.postDelayed(DismissDialogRunnable(fragment, outPutFilePath), 1000)
            } else {
                fragment.saveNote(outPutFilePath.element!!)
                fragment.progressDialog?.dismiss()
            }
        } else {
            fragment.saveNote(outPutFilePath.element!!)
        }
    }

    override fun invoke(complete: Boolean?) {
        invokeInternal(complete)
    }
}
