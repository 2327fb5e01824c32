package com.evernote.audio.record;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.audio.record.bean.RecordMark;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Common contract for the recording controllers: start and stop a recording, show or hide its UI,
 * and supply any marks taken.
 */
public interface RecordingControl {


    /**
     * Updates the elapsed-time display. Implementations that drive their own timer may do nothing
     * here.
     */
    void refreshTimer();

    /**
     * Discard any recording in progress.
     */
    void release();

    /**
     * Hide the recording controller UI.
     */
    void hide();

    /**
     * Start recording.
     *
     * @param context
     * @param errorCallback  run when the recorder reports an error
     * @param infoCallback   run when the max duration or max file size is reached
     * @param length         max file size of the recording
     * @throws IOException
     */
    void startRecording(Context context, Runnable errorCallback, Runnable infoCallback, long length) throws IOException;

    /**
     * Attach the recording controller UI to its parent view.
     *
     * @param parentView
     */
    void attachTo(ViewGroup parentView);


    /**
     * Sets the point from which elapsed time is counted.
     */
    void startTimer();

    /**
     * Complete recording.
     *
     * @param context
     * @return A file with the finished recording.
     * @throws IOException
     */
    File stopRecording(Context context) throws IOException;


    /**
     * May return null when the implementation keeps no marks.
     */
    List<RecordMark> getMarks();
}
