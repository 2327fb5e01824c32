/*
 * Seeks audio playback in fixed 15-unit steps from the player screen. Each click reads the
 * fragment's current position and clamps the target to the track. It then tells the player, if one
 * exists, and the wave view, which takes the same target scaled by 1000.
 */
package com.obnevio.everscan.ui.audio;

import android.view.View;

import com.obnevio.everscan.ScanEventTracker;

import logging3.Timber;

import app.print.ToastUtils2;

/**
 * Type 0 skips back and type 1 forward by 15 position units. Nothing happens while
 * ToastUtils2.INSTANCE.isWithinInterval(500L) is true or playback is stopped.
 */
public final class SkipClickListener implements View.OnClickListener {
    public final Object fragment;
    public final int type;

    public SkipClickListener(int i, Object obj) {
        this.type = i;
        this.fragment = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        if (i != 0) {
            if (i != 1) {
                throw null;
            }
            if (!ToastUtils2.INSTANCE.isWithinInterval(500L)) {
                if (((AudioPlayerFragment) this.fragment).getPlaying()) {
                    ScanEventTracker.INSTANCE.trackAudioPlayer((AudioPlayerFragment) this.fragment, "skip_forward");
                    // The target is clamped to the duration, so position 50 with duration 60 gives
                    // min(60, 65) = 60.
                    int min = Math.min(((AudioPlayerFragment) this.fragment).getDuration(), ((AudioPlayerFragment) this.fragment).getPosition() + 15);
                    AudioPlaybackController player = ((AudioPlayerFragment) this.fragment).getPlayer();
                    // With no player, only the wave view moves.
                    if (player != null) {
                        player.seekTo(min);
                    }
                    ((AudioPlayerFragment) this.fragment).getWaveView().seekTo(min * 1000L);
                    Timber logger = Timber.INSTANCE;
                    // The message is built only when level 4 is loggable, and only the forward
                    // branch logs anything.
                    if (logger.isLoggable(4, null)) {
                        String str = "mCurrentForwardPostion:" + min;
                        logger.log(4, null, null, "[SCAN_PEN] - " + str);
                    }
                    return;
                }
                return;
            }
            return;
        } else if (!ToastUtils2.INSTANCE.isWithinInterval(500L)) {
            if (((AudioPlayerFragment) this.fragment).getPlaying()) {
                ScanEventTracker.INSTANCE.trackAudioPlayer((AudioPlayerFragment) this.fragment, "skip_backward");
                // The target is clamped at zero, so position 10 gives max(0, -5) = 0.
                int max = Math.max(0, ((AudioPlayerFragment) this.fragment).getPosition() - 15);
                AudioPlaybackController player2 = ((AudioPlayerFragment) this.fragment).getPlayer();
                if (player2 != null) {
                    // The clamped target is computed again from a fresh getPosition() call rather
                    // than taken from max.
                    player2.seekTo(Math.max(0, ((AudioPlayerFragment) this.fragment).getPosition() - 15));
                }
                ((AudioPlayerFragment) this.fragment).getWaveView().seekTo(max * 1000L);
                return;
            }
            return;
        } else {
            return;
        }
    }
}
