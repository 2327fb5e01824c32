package com.obnevio.everreccard.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/** While the page is started, the manager's transcript goes to the text view (the waveform is ManagerStateObserver's). */
internal suspend fun observeRecordingState(activity: EverRecCardLiveTranscribeActivity) {
    activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        activity.collectTranscribeText()
    }
}
