package com.evernote.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import logging2.Logger2;

/**
 * Controller that can be used to control an {@link AudioPlayerService}.
 */
public class AudioTTSController {
    private static AudioTTSController instance;

    protected static final Logger2 LOG = Logger2.forTag(AudioTTSController.class.getSimpleName());

    /**
     * Passed to service.play in the same argument slot that AudioController uses for its repeat
     * flag.
     */
    private final boolean background;

    protected AudioPlayerService service;


    private AudioTTSController(boolean background) {
        this.background = background;
    }

    /**
     * Lazily creates the single shared controller, always with background false.
     */
    public static AudioTTSController getInstance() {
        if (instance == null) {
            synchronized (AudioTTSController.class) {
                if (instance == null) {
                    instance = new AudioTTSController(false);
                }
            }
        }
        return instance;
    }

    /**
     * Starts playing audio
     * @param context the context used to bind the service
     * @param source the source to play back from
     * @param title the title of this audio source
     */
    public void play(final Context context, final Uri source, final String title) {
        // Reuses an existing binding. Otherwise playback starts asynchronously in
        // onServiceConnected.
        if (service != null) {
            startPlayback(source, title);
            return;
        }

        LOG.debug("Starting service", null);
        context.bindService(
                new Intent(context, AudioPlayerService.class),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        service = ((AudioPlayerService.PlayerBinder) iBinder).getService();
                        startPlayback(source, title);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        // Clears the reference so the next play() binds again.
                        service = null;
                    }
                },
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Unlike AudioController, registers no playback callback, so no UI receives state updates from
     * here.
     */
    protected void startPlayback(Uri source, String title) {
        LOG.debug("Playing audio source: " + source, null);
        service.play(source, title, background);
    }

}
