/*
 * Called when WAV-to-MP3 encoding finishes: it saves a note from the output path and closes the
 * translate dialog if it is showing.
 */
package com.obnevio.everheadset.ui.fragment

import kotlin.jvm.internal.Ref
import logging3.Timber as Logger

class WaveToMp3CompleteHandler(
    private val fragment: SoldeLioTranslateFragment,
    private val waveToMp3StartTime: Ref.LongRef,
    private val outputFilePath: Ref.ObjectRef<String>
) : (Boolean) -> Unit {

    override fun invoke(isComplete: Boolean) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - wavToMp3Encoder complete $isComplete ")
        }
        if (!fragment.isDetached && fragment.translateDialog?.isShowing == true) {
            // 保证最低展示1秒钟的转码
            if ((System.currentTimeMillis() - waveToMp3StartTime.element) < 1000) {
                // The delay is a full 1000 ms, not the remaining time: finishing 300 ms after the
                // start saves about 1.3 s after the start.
                fragment.mHandler.postDelayed(
                    OutputPathDismissRunnable(fragment, outputFilePath), 1000
                )
            } else {
                fragment.saveNote(outputFilePath.element!!)
                fragment.translateDialog?.dismiss()
            }
        } else {
            // When the fragment is detached or no dialog is showing, the note is still saved and
            // nothing is dismissed.
            fragment.saveNote(outputFilePath.element!!)
        }
    }
}
