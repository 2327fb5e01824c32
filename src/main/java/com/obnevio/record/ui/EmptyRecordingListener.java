/*
 * Shared singleton amplitude callback that ignores every amplitude value it receives; the private
 * constructor keeps INSTANCE the only instance.
 */
package com.obnevio.record.ui;

import com.evernote.audio.RecordingService;

public final class EmptyRecordingListener implements RecordingService.AmplitudeCallback {
    public static final EmptyRecordingListener INSTANCE = new EmptyRecordingListener();

    private EmptyRecordingListener() {
    }

    @Override
    public final void onAmplitude(double d) {
    }
}
