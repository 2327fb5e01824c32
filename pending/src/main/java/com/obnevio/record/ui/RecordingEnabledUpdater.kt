/*
 * Applies the recording-enabled flag to the activity's record button, doing nothing while that
 * button is null.
 */
package com.obnevio.record.ui

/**
 * 更新录音是否可以录音UI
 */
private class RecordingEnabledUpdater(private val activity: RecordingActivity) : (Boolean) -> Unit {
    override fun invoke(recordingEnabled: Boolean) {
        activity.recordButton?.let { btn ->
            btn.isEnabled = recordingEnabled
        }
    }
}
