/*
 * Records microphone audio to an AMR file with a MediaRecorder owned by this object, and shows
 * elapsed time in a TextView. startRecording configures and starts the recorder, and stopRecording
 * stops it, releases it through release and returns the file. The elapsed time comes from
 * startTime, set by startTimer, and refreshTimer redraws it once per call, so callers must call it
 * repeatedly. Marks are not supported, and getMarks returns null.
 */
package com.evernote.audio.record;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.audio.TimeFormat;
import com.evernote.audio.record.bean.RecordMark;
import logging2.Logger2;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ViewUtil2;

import app.helper.ValueBuilders;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LocalRecordingController implements RecordingControl {

    protected static final Logger2 logger = ValueBuilders.newServiceInstance("RecordingController", "tag", "RecordingController", null);

    private final TextView timerView;
    private final boolean showView;

    /**
     * Non-null only between startRecording and release; both stopRecording and release use null to
     * mean no active recording.
     */
    private MediaRecorder recorder;

    private File outputFile;


    private long startTime;

    /**
     *
     * @param timerView
     *    View that shows the elapsed recording time.
     * @param showView
     *    Whether the view of this recording controller should be shown.
     */
    public LocalRecordingController(TextView timerView, boolean showView) {
        // When showView is true the view is first removed from its parent and is added back by
        // attachTo. The timer starts counting from construction.
        this.timerView = timerView;
        this.showView = showView;
        if (showView) {
            hide();
        }
        startTimer();
    }


    @Override
    public void startTimer() {
        startTime = System.currentTimeMillis();
        refreshTimer();
    }

    @Override
    public void release() {
        // Calling this again after release, or before any recording, does nothing.
        if (recorder == null) {
            return;
        }
        logger.info("media receiver release", null);

        recorder.reset();
        recorder.release();
        recorder = null;
    }

    @Override
    public void hide() {
        if (!showView) {
            return;
        }
        ViewUtil2.removeFromParent(timerView);
    }

    @Override
    public void startRecording(final Context context, final Runnable errorCallback, final Runnable infoCallback, long length) throws IOException {
        recorder = new MediaRecorder();

        // Errors reported by the recorder are logged with their code and forwarded to
        // errorCallback.
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mediaReceiver, int error, int extra) {
                ValueBuilders.logDetailWithCode("MediaRecorder error=", error, logger, null);
                errorCallback.run();
            }
        });

        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // Only the max-duration and max-file-size notices reach infoCallback; other info
                // codes are ignored.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ||
                        what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    infoCallback.run();
                }
            }
        });
        // MediaRecorder needs this order: source, then output format, then encoder, then output
        // file and limits, and prepare before start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        outputFile = new File(DisplayUtils.createAudioFilePath("amr"));
        recorder.setOutputFile(outputFile.getAbsolutePath());

        logger.info("Recording max size=" + length, null);
        // length caps the file size in bytes; reaching it triggers the info listener above.
        recorder.setMaxFileSize(length);
        recorder.prepare();
        // Called between prepare and start, and again after stopping.
        adjustVolume(context);
        recorder.start();
    }

    @Override
    public void attachTo(ViewGroup parentView) {
        if (!showView) {
            return;
        }
        parentView.addView(timerView);
        timerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshTimer() {
        // Milliseconds since startTime, shown as whole seconds. For example, 65300 ms becomes 65
        // seconds before formatting.
        final int duration = (int) (System.currentTimeMillis() - startTime);
        timerView.setText(TimeFormat.MINUTES_ON_TWO_DIGITS.getTimeString(duration / 1000));
    }

    @Override
    public File stopRecording(Context context) throws IOException {
        if (recorder == null) {
            logger.warn("stopRecording called without an active recording", null);
            return null;
        }

        logger.info("media receiver stop", null);
        // The recorder is stopped before release resets and frees it, and outputFile is returned
        // afterwards.
        recorder.stop();

        release();

        adjustVolume(context);
        return outputFile;
    }

    public void adjustVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int streamMusic = AudioManager.STREAM_MUSIC;
            // Sets the music stream to its current level with FLAG_PLAY_SOUND, so the level itself
            // is unchanged.
            audioManager.setStreamVolume(streamMusic, audioManager.getStreamVolume(streamMusic), AudioManager.FLAG_PLAY_SOUND);
        } else {
            logger.error("setStreamVolume - audioManager is null", null);
        }
    }

    @Override
    public List<RecordMark> getMarks() {
        return null;
    }
}
