package com.evernote.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.evernote.util.ErrorReporter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import lazy.LazyHolder;
import logging2.Logger2;

/**
 * Plays one track at a time. State goes to callbacks on the main thread through message 1, which
 * repeats every second while playing.
 */
public class AudioPlayerService extends Service implements Handler.Callback, AudioManager.OnAudioFocusChangeListener {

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

    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Guarded by synchronized(callbacks), since addCallback can run on any thread while
     * handleMessage iterates.
     */
    private final Set<PlaybackStateCallback> callbacks = new HashSet<>();
    private final PlayerBinder binder = new PlayerBinder();
    protected final PlayerListener playerListener = new PlayerListener();
    /**
     * One AudioNotificationHelper is created lazily and reused, so the HashSet holds it at most
     * once.
     */
    private final LazyHolder<PlaybackStateCallback> statePool = new LazyHolder<PlaybackStateCallback>() {
        @Override
        protected PlaybackStateCallback create() {
            return new AudioNotificationHelper(AudioPlayerService.this);
        }
    };
    protected String mediaTitle;
    /**
     * Set only to a started player (under the service's lock) or to null, so other methods never
     * see a player that is still preparing.
     */
    protected volatile MediaPlayer mediaPlayer;
    /** Raised by each releasePlayer, so a player still preparing for an earlier play is dropped. */
    private volatile int playerGeneration;

    /*
     * **************************************************
     * Inner Classes
     * **************************************************
     */

    public class PlayerListener implements MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            LOGGER.debug("mediaPlayer.onInfo()::what=" + what + ", extra=" + extra, null);

            // Returning false means the info was not handled here.
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

            LOGGER.debug("mediaPlayer.onCompletion()", null);

            releaseAndStop();
        }

        @Override
        public boolean onError(MediaPlayer mp, int error, int extra) {

            LOGGER.debug("mediaPlayer.onError()::what" + error + ", extra=" + extra, null);

            releaseAndStop();
            // Returning false lets MediaPlayer call onCompletion as well. The second
            // releaseAndStop then finds mediaPlayer already null.
            return false;
        }
    }

    /**
     * Interface definition for a callback to be invoked when the player state has changed.
     */
    public interface PlaybackStateCallback {
        /**
         * Called when the player state has changed.
         *
         * @param state The new state.
         * @return true if listener wants to keep receiving updates, false otherwise
         */
        boolean onStateChanged(com.evernote.audio.AudioPlayerState state);
    }

    public class PlayerBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    /*
     * **************************************************
     * Methods
     * **************************************************
     */

    boolean isPlayerReady(String methodCalled) {
        // Logs the caller's name when there is no player. Most callers then skip the player call
        // but still push a state update.
        if (mediaPlayer == null) {
            LOGGER.warn(methodCalled + " called with a null media player", null);
        }
        return mediaPlayer != null;
    }

    /**
     * Begin playback of track at given uri.
     *
     * @param uri   The media content to play.
     * @param title Track title. Shown in playback state callback receiver.
     */
    public void play(final Uri uri, final String title, boolean notifyCallback) {
        // The old player is released first so that only one track plays.
        releasePlayer();
        final int generation = playerGeneration;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // When focus is denied, nothing plays and no callback is registered.
        if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            LOGGER.error("Failed to gain audio focus", null);
            return;
        }
        if (notifyCallback) {
            addCallback(statePool.get());
        }
        // prepare and start the player off the calling thread
        new Thread() {
            @Override
            public void run() {
                // prepare() blocks until the source is ready, so it runs on a new thread.
                // mediaPlayer is set only once the player has started, and only if no later play
                // or release came in the meantime; otherwise this player is released.
                MediaPlayer player = null;
                try {
                    player = new MediaPlayer();
                    player.setWakeMode(AudioPlayerService.this, PowerManager.PARTIAL_WAKE_LOCK);
                    player.setOnInfoListener(playerListener);
                    player.setOnCompletionListener(playerListener);
                    player.setOnErrorListener(playerListener);
                    player.setDataSource(AudioPlayerService.this, uri);
                    player.prepare();
                    synchronized (AudioPlayerService.this) {
                        if (generation != playerGeneration) {
                            player.release();
                            return;
                        }
                        player.start();
                        mediaPlayer = player;
                    }

                    // The title and the first update are set only after start succeeds. On an
                    // exception, this call sends no update.
                    mediaTitle = title;
                    scheduleStateUpdate();

                } catch (Exception e) {
                    LOGGER.error("Failed to create player for "+uri, e);
                    if (player != null && player != mediaPlayer) {
                        player.release();
                    }
                }
            }
        }.start();
    }

    public void addCallback(PlaybackStateCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    /**
     * Require seek of current track to the given position in seconds.
     *
     * @param position Where in the track to seek
     */
    public void seekTo(int position) {
        // Position is in seconds and the player takes milliseconds: 90 becomes 90000.
        if (isPlayerReady("seekTo()")) {
            // position is in seconds
            mediaPlayer.seekTo(position * 1000);
        }
        // Sent even without a player, so callbacks get the EMPTY state.
        scheduleStateUpdate();
    }

    /**
     * Stop the playback service and remove the player.
     */
    public void releaseAndStop() {
        releasePlayer();
        scheduleStateUpdate();

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
        // onDestroy calls releaseAndStop again. By then mediaPlayer is null, so releasePlayer only
        // sets it to null.
        stopSelf();
    }

    public synchronized void releasePlayer() {
        playerGeneration++;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();

            } catch (Exception e) {
                LOGGER.error("Failed to stop playback", e);
            }
        }
        // Set to null even if stop or release threw, so a failed player is never reused.
        mediaPlayer = null;
    }

    /**
     * Toggle the play/pause state of the player. If the player is playing, calling this will result in a pause of the played track.
     * If the player is paused, the current track will resume playing.
     *
     * @return whether the player was playing before the toggle
     */
    public boolean togglePlay() {
        if (!isPlayerReady("togglePlay()")) {
            return false;
        }
        boolean isPlaying = mediaPlayer.isPlaying();
        if (isPlaying) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        scheduleStateUpdate();

        // Reports the state before the toggle. It is false when there is no player.
        return isPlaying;
    }

    protected void scheduleStateUpdate() {
        // Message 1 is the only type handled. Repeated requests collapse in handleMessage.
        handler.sendEmptyMessage(1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1) {
            LOGGER.error("Unsupported msg", null);
            return false;
        }

        // Drops queued updates so that at most one delayed tick is pending.
        handler.removeMessages(1);
        com.evernote.audio.AudioPlayerState state;
        if (mediaPlayer == null) {
            state = com.evernote.audio.AudioPlayerState.EMPTY;
        } else {
            boolean playing = mediaPlayer.isPlaying();
            // Milliseconds are truncated to whole seconds, for example 65400 becomes 65.
            int position = mediaPlayer.getCurrentPosition() / 1000;
            int duration = mediaPlayer.getDuration() / 1000;

            state = new com.evernote.audio.AudioPlayerState(mediaTitle, playing, position, duration);
        }
        LOGGER.debug("pushing state to callbacks: " + state, null);

        synchronized (callbacks) {
            for (Iterator<PlaybackStateCallback> iterator = callbacks.iterator(); iterator.hasNext(); ) {
                PlaybackStateCallback cb = iterator.next();
                // A callback returning false is removed, as AudioPlayerUI does on an EMPTY state.
                if (!cb.onStateChanged(state)) {
                    iterator.remove();
                }
            }
        }

        // Ticks once a second only while playing. Pause or stop ends the loop until the next
        // scheduleStateUpdate.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            handler.sendEmptyMessageDelayed(1, 1000l);
        }
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                LOGGER.debug("AUDIOFOCUS_GAIN", null);

                if (mediaPlayer != null) {
                    // Restores full volume after a duck.
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                if (isPlayerReady("resume()")) {
                    mediaPlayer.start();
                }
                scheduleStateUpdate();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time. Stop playback and release media player
                LOGGER.debug("AUDIOFOCUS_LOSS", null);

                releaseAndStop();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback
                LOGGER.debug("AUDIOFOCUS_LOSS_TRANSIENT", null);
                if (isPlayerReady("pause()")) {
                    mediaPlayer.pause();
                }
                scheduleStateUpdate();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                LOGGER.debug("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK", null);
                if (mediaPlayer != null) {
                    // Ducks to 10% volume until focus is regained.
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
            default:
                LOGGER.warn("Unhandled audio focus change: " + focusChange, null);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        releaseAndStop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The result from super is returned unchanged for every action.
        int res = super.onStartCommand(intent, flags, startId);

        if (intent == null || intent.getAction() == null) {
            LOGGER.warn("onStartCommand()::Null intent received", null);
            return res;
        }

        switch (intent.getAction()) {
            case "com.evernote.audio.TOGGLE_PLAY":
                togglePlay();
                break;
            case "com.evernote.audio.STOP":
                releaseAndStop();
                break;
            default:
                LOGGER.warn("Unsupported action " + ErrorReporter.intentToString(intent), null);
                break;
        }

        return res;
    }
}
