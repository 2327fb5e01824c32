/*
 * Keeps one process-wide controller that binds to the audio player service and hands it sources to
 * play. A play call made before the service is connected stores the source and title and starts a
 * single binding. The connection callback then plays that stored source once, and later calls go
 * straight to the bound service.
 */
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
    /**
     * Created lazily by getInstance behind a double-checked lock on the class.
     */
    private static AudioTTSController instance;

    protected static final Logger2 LOG = Logger2.forTag(AudioTTSController.class.getSimpleName());

    /**
     * Always false, as set by getInstance, and passed as the third argument of service.play.
     */
    private final boolean background;

    protected AudioPlayerService service;

    private ServiceConnection connection;

    private Uri pendingSource;

    private String pendingTitle;


    private AudioTTSController(boolean background) {
        this.background = background;
    }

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
        if (service != null) {
            startPlayback(source, title);
            return;
        }

        // Calls made while the binding is pending only overwrite these values, so only the latest
        // source plays once connected.
        pendingSource = source;
        pendingTitle = title;
        if (connection != null) {
            return;
        }

        LOG.debug("Starting service", null);
        connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        service = ((AudioPlayerService.PlayerBinder) iBinder).getService();
                        if (pendingSource != null) {
                            Uri nextSource = pendingSource;
                            // Cleared before playing so that a later reconnect of the same binding
                            // does not replay it.
                            pendingSource = null;
                            startPlayback(nextSource, pendingTitle);
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        // Clears the reference; the binding reconnects and the next play() waits for it.
                        service = null;
                    }
                };
        // Binding through the application context ties the binding to the application rather than
        // to the calling component.
        context.getApplicationContext().bindService(
                new Intent(context, AudioPlayerService.class),
                connection,
                Context.BIND_AUTO_CREATE);
    }

    protected void startPlayback(Uri source, String title) {
        LOG.debug("Playing audio source: " + source, null);
        service.play(source, title, background);
    }

}
