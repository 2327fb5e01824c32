/*
 * Function object called with whether the device reports that it is recording. It acts only when
 * the fragment's recording flag is set, and it clears that flag first. It then shows a toast if
 * the device is recording, stops if AudioRecorder is capturing, and otherwise sends the byte 90
 * through the fragment's view model.
 */
package com.obnevio.calrazo.ui

import android.widget.Toast
import app.util2.DateUtils2
import com.obnevio.R
import com.obnevio.calrazo.audio.AudioRecorder

internal class RecordStatusCallback(private val fragment: CalraZoAudioListFragment) : (Boolean) -> Unit {

    override operator fun invoke(inRecording: Boolean) {
        when {
            fragment.recording -> {
                // Cleared first, so later calls skip this branch until the fragment sets the flag
                // again.
                fragment.recording = false
                when {
                    inRecording -> {
                        Toast.makeText(fragment.requireActivity(), R.string.ever_pin_offline_recording, Toast.LENGTH_LONG).show()
                    }
                    // This return also skips the debug log below.
                    AudioRecorder.isCapturing -> return
                    else -> {
                        // Nothing is sent if the fragment has no view model.
                        fragment.viewModel?.sendSimpleCommand(90.toByte())
                    }
                }
            }
        }

        DateUtils2.logD("recordStatusFromDeviceData inRecording = $inRecording")
    }
}
