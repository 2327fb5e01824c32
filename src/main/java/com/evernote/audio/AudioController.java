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
 *
 * If you want to show the current state of playback in a UI, use an {@link AudioPlayerUI}.
 */
public class AudioController {
    protected static final Logger2 LOG = Logger2.forTag(AudioController.class.getSimpleName());

    private final boolean repeat;
    private final AudioPlayerUI ui;

    protected AudioPlayerService service;
    private boolean paused;

    private ServiceConnection connection;
    private Context boundContext;
    private Uri pendingSource;
    private String pendingTitle;


    /**
     * Creates a new AudioController that can control a service and show UI.
     */
    public AudioController(AudioPlayerUI ui, boolean repeat) {
        this.ui = ui;
        this.repeat = repeat;
        // Gives the UI a back-reference to this controller. A UI passed to a later controller is
        // re-pointed to that newest one.
        ui.controller = this;
    }

    /**
     * Logs and returns false while unbound. Every command below returns early on false, so calls
     * made before the binding completes or after a disconnect are dropped.
     */
    private boolean checkServiceAvailable(String function) {
        if (service == null) {
            LOG.warn(function + " called while service is null", null);
        }
        return service != null;
    }

    public void resume() {
        if (!checkServiceAvailable("onUiResume()")) return;

        // paused is set only by togglePlay(), so a resume never restarts playback the user
        // toggled off. pause() leaves the flag untouched.
        if (!paused) {
            if (service.isPlayerReady("resume()")) {
                service.mediaPlayer.start();
            }
            service.scheduleStateUpdate();
        }
    }
    public void pause() {
        if (!checkServiceAvailable("pause()")) return;
        if (service.isPlayerReady("pause()")) {
            service.mediaPlayer.pause();
        }
        service.scheduleStateUpdate();
    }

    /**
     * Starts playing audio
     * @param context the context used to bind the service
     * @param source the source to play back from
     * @param title the title of this audio source
     */
    public void play(final Context context, final Uri source, final String title) {
        // Reuses an existing binding. Otherwise playback starts asynchronously, once
        // onServiceConnected delivers the service.
        if (service != null) {
            startPlayback(source, title);
            return;
        }

        pendingSource = source;
        pendingTitle = title;
        if (connection != null) return;

        LOG.debug("Starting service", null);
        boundContext = context;
        connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        service = ((AudioPlayerService.PlayerBinder) iBinder).getService();
                        startPlayback(pendingSource, pendingTitle);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        // Clearing the reference turns later commands into logged no-ops until
                        // play() binds again.
                        service = null;
                    }
                };
        context.bindService(
                new Intent(context, AudioPlayerService.class),
                connection,
                Context.BIND_AUTO_CREATE);
    }

    protected void startPlayback(Uri source, String title) {
        LOG.debug("Playing audio source: " + source, null);
        service.addCallback(ui);
        service.play(source, title, repeat);
    }

    void seekTo(int seconds) {
        if (!checkServiceAvailable("seekTo()")) return;
        if (service.isPlayerReady("seekTo()")) {
            // Converts seconds to the player's milliseconds, e.g. 90 becomes 90000.
            service.mediaPlayer.seekTo(seconds * 1000);
        }
        service.scheduleStateUpdate();
    }

    /** The bound player is playing (not paused, not stopped); false while unbound. */
    public boolean isPlaying() {
        return service != null && service.mediaPlayer != null && service.mediaPlayer.isPlaying();
    }

    public void stop() {
        if (checkServiceAvailable("stop()")) service.releaseAndStop();
        if (connection != null) {
            boundContext.unbindService(connection);
            connection = null;
            boundContext = null;
            service = null;
        }
    }

    void togglePlay() {
        if (!checkServiceAvailable("togglePlay()")) return;
        // Mirrors the pause state returned by the service's toggle.
        paused = service.togglePlay();
    }
}
