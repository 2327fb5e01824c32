/*
 * Runs an AudioRecorder inside a bound service and reports on it through a main-looper Handler.
 * Message 1 pushes a coarse state to every registered RecordingStateCallback, dropping those that
 * return false. That state is empty with no recorder, else playing when the recorder state is 2.
 * Message 2 reads the recorder's amplitude, hands it to the single AmplitudeCallback and reposts
 * itself after 50 ms. startRecording and pauseRecording begin that loop, while stopRecording,
 * finishRecording and onDestroy remove it. The recording methods and addCallback queue a state
 * push. onStartCommand maps notification actions onto these methods.
 */
package com.evernote.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.util.ErrorReporter;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import logging2.Logger2;

public class RecordingService extends Service {

    /*
     * **************************************************
     * Constants
     * **************************************************
     */

    protected static final Logger2 LOGGER = Logger2.forTag("AudioPlayerService");

    /*
     * **************************************************
     * Fields
     * **************************************************
     */

    private final Set<RecordingStateCallback> callbacks = new HashSet<>();
    /**
     * Returned by every onBind; clients call getService and then the recording methods directly.
     */
    private final RecordingBinder binder = new RecordingBinder();
    /**
     * Replaced by each startRecording; while null, getState reports 1 and the state push sends
     * EMPTY.
     */
    protected AudioRecorder recorder;
    /**
     * Holds a single listener; setListener replaces any earlier one.
     */
    private AmplitudeCallback listener;

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    // The title and the 0 of 100 progress are fixed; only the playing flag follows
                    // the recorder.
                    RecordingService.updateStates(RecordingService.this, recorder == null ? AudioPlayerState.EMPTY :
                            new AudioPlayerState("标题", recorder.getState() == 2, 0, 100));
                    // Drops state pushes queued meanwhile, since this one already read the current
                    // state, so a burst of notifyStateChanged calls yields one push.
                    RecordingService.this.handler.removeMessages(1);
                    break;
                case 2:
                    RecordingService.notifyAmplitude(RecordingService.this);
                    break;
            }
            return true;
        }
    });

    /*
     * **************************************************
     * Inner Classes
     * **************************************************
     */

    /**
     * Interface definition for a callback to be invoked when the player state has changed.
     */
    public interface RecordingStateCallback {
        /**
         * Called when the player state has changed.
         *
         * @param state The new state.
         * @return true if listener wants to keep receiving updates, false otherwise
         */
        boolean onStateChanged(AudioPlayerState state);
    }

    /**
     * Gets one amplitude reading per 50 ms poll, on the main thread.
     */
    public interface AmplitudeCallback {

        public void onAmplitude(double amplitude);
    }

    public class RecordingBinder extends Binder {
        public RecordingService getService() {
            return RecordingService.this;
        }
    }

    /*
     * **************************************************
     * Methods
     * **************************************************
     */

    public int getState() {
        if (recorder == null) {
            return 1;
        }
        return recorder.getState();
    }

    public void stopRecording() {
        // Pauses the recorder and ends the amplitude loop; onStartCommand calls this in recorder
        // state 2. The method expects a recorder to exist.
        recorder.pause();
        notifyStateChanged();
        handler.removeMessages(2);
    }

    public void pauseRecording() {
        // Resumes the recorder and restarts the amplitude loop; onStartCommand calls this in
        // recorder state 3.
        recorder.resume();
        notifyStateChanged();
        handler.sendEmptyMessage(2);
    }

    public void setListener(AmplitudeCallback listener) {
        this.listener = listener;
    }

    public void addCallback(RecordingStateCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
        // Pushes the current state so a newly added callback is brought up to date without waiting
        // for a change; the HashSet ignores a callback added twice.
        notifyStateChanged();
    }

    public void startRecording(String path, Runnable orientationCallback, Runnable handleAudioCallback, long maxDuration, int maxFileSize) throws IOException {
        // A maxFileSize of zero or less selects the constructor without a size limit.
        if (maxFileSize > 0) {
            recorder = new AudioRecorder(orientationCallback,handleAudioCallback, maxDuration, maxFileSize);
        } else {
            recorder = new AudioRecorder(orientationCallback,handleAudioCallback, maxDuration);
        }
        // If this throws IOException, the field already holds the new recorder, but no state push
        // or amplitude loop has started.
        recorder.startRecording(path);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Writes back the current volume, so the level is unchanged, with FLAG_PLAY_SOUND
            // requesting the system's volume sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
        } else {
            LOGGER.error("setStreamVolume - audioManager is null", null);
        }
        notifyStateChanged();
        // Starts the amplitude loop, which keeps reposting until message 2 is removed.
        handler.sendEmptyMessage(2);
    }

    public File finishRecording() {
        // Expects a started recorder; returns the file from AudioRecorder.stop and ends the
        // amplitude loop.
        File result = recorder.stop();
        notifyStateChanged();
        handler.removeMessages(2);
        return result;
    }

    protected void notifyStateChanged() {
        handler.sendEmptyMessage(1);
    }

    static void updateStates(RecordingService service, AudioPlayerState state) {
        // Locked because addCallback may run on another thread while this runs on the main looper.
        // Refusing callbacks are removed through the iterator so the loop can continue.
        synchronized (service.callbacks) {
            for (Iterator<RecordingStateCallback> iterator = service.callbacks.iterator(); iterator.hasNext(); ) {
                RecordingStateCallback cb = iterator.next();
                if (!cb.onStateChanged(state)) {
                    iterator.remove();
                }
            }
        }
    }

    static void notifyAmplitude(RecordingService service) {
        // The amplitude is read, and the message reposted, even with no listener set, so the 50 ms
        // loop ends only when message 2 is removed.
        double amp = service.recorder.getAmplitude();

        if (service.listener != null) {
            service.listener.onAmplitude(amp);
        }
        service.handler.sendEmptyMessageDelayed(2, 50);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
        // Message 2 is cleared first so no amplitude read follows. The recorder is stopped only in
        // states 2 or 3.
        if (recorder != null && (recorder.getState() == 2 || recorder.getState() == 3)) {
            recorder.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int res = super.onStartCommand(intent, flags, startId);

        if (intent == null || intent.getAction() == null) {
            LOGGER.warn("onStartCommand()::Null intent received", null);
            return res;
        }

        switch (intent.getAction()) {
            // In state 3 this resumes through pauseRecording, and in state 2 it pauses through
            // stopRecording. Any other state, or no recorder, does nothing.
            case "com.evernote.audio.TOGGLE_PLAY":
                if (recorder != null) {
                    if (recorder.getState() == 3) {
                        pauseRecording();
                    } else if (recorder.getState() == 2) {
                        stopRecording();
                    }
                }
                break;
            case "com.evernote.audio.STOP":
                // STOP finishes the recording but leaves the service running.
                if (recorder != null) {
                    finishRecording();
                }
                break;
            default:
                LOGGER.warn("Unsupported action " + ErrorReporter.intentToString(intent), null);
                break;
        }

        return res;
    }
}
