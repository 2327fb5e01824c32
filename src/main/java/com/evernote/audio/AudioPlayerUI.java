/*
 * Shows a playback bar driven by state pushes from AudioPlayerService and forwards user actions to
 * an AudioController. onStateChanged hides the bar and unsubscribes when there is no track.
 * Otherwise it updates the seek bar and the play/pause icon, and the seek bar's change listener
 * refreshes the time labels. Listeners are wired in onFinishInflate, so the child views and
 * controller must exist before any state or click arrives. Dragging the seek bar suspends pushed
 * positions until release, then asks the controller to seek.
 */
package com.evernote.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evernote.AppPrefs;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.widget.SvgImageView;
import com.obnevio.R;
import com.obnevio.library.Refreshable;

public class AudioPlayerUI extends LinearLayout implements AudioPlayerService.PlaybackStateCallback {

    /*
     * **************************************************
     * Fields
     * **************************************************
     */

    protected AudioController controller;
    private TextView timerView;
    private SeekBar progressBar;
    private SvgImageView playPauseButton;
    private TextView totalTimeView;
    /**
     * False while the user drags the seek bar, so pushed positions don't move the thumb under the
     * finger.
     */
    protected boolean userTracking = true;
    /**
     * When true, the right label shows time left as position minus duration instead of the total;
     * read from preferences by updateShowFlag.
     */
    private boolean showRemaining;
    private boolean animateEnabled = true;
    private TimeFormat timeFormat = TimeFormat.of(0);
    /**
     * -1 differs from any pushed duration the first time, so the first state always sets the
     * format and the seek bar maximum.
     */
    private int duration = -1;

    private final Animation showAnimation;
    private final Animation hideAnimation;
    private Refreshable uiCallback;

    /*
     * **************************************************
     * Constructors
     * **************************************************
     */

    public AudioPlayerUI(Context context) {
        this(context, null);
    }

    public AudioPlayerUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both animations are loaded once here and reused on every show and hide.
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
    }

    /*
     * **************************************************
     * Methods
     * **************************************************
     */

    @Override
    public boolean onStateChanged(com.evernote.audio.AudioPlayerState state) {
        if (!state.hasTrack) {
            setVisibility(GONE);
            if (uiCallback != null) {
                uiCallback.refresh();
            }
            // Returning false makes the service drop this callback, so the bar needs a new
            // registration to appear again.
            return false;
        }
        setVisibility(VISIBLE);
        // The format and seek bar max are rebuilt only when the duration changes, not on every
        // pushed update.
        if (duration != state.duration) {
            duration = state.duration;
            timeFormat = TimeFormat.of(this.duration);
            progressBar.setMax(duration);
        }

        boolean isPlaying = state.playing;
        playPauseButton.setRawResourceId(isPlaying ? R.raw.btn_media_pause : R.raw.btn_media_play);
        if (userTracking) {
            // setProgress fires onProgressChanged, which refreshes both time labels.
            progressBar.setProgress(state.position);
        }
        return true;
    }

    // invoked in various moments: opening up, user toggles the time to display.
    protected void updateShowFlag() {
        // In the layout editor the preference read is skipped and showRemaining stays false.
        if (!isInEditMode()) {
            showRemaining = AppPrefs.mediaPlayerShowRemainingTime.getValue();
        }
    }

    // refreshes the elapsed and the total or remaining time labels
    protected void updateTimer() {
        int currentPosition = progressBar.getProgress();
        timerView.setText(timeFormat.getTimeString(currentPosition));
        if (showRemaining) {
            // The remaining time is zero or negative: at position 30 of 90 the label gets the
            // string for -60.
            totalTimeView.setText(timeFormat.getTimeString(currentPosition - duration));
        } else {
            totalTimeView.setText(timeFormat.getTimeString(duration));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateShowFlag();

        timerView = findViewById(R.id.timer);
        progressBar = findViewById(R.id.progressbar);

        playPauseButton = findViewById(R.id.btn_play_pause);
        totalTimeView = findViewById(R.id.timer_total);

        findViewById(R.id.stop_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // tell the controller that the player should be stopped
                controller.stop();
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userTracking = true;
                // The seek is sent only on release, using the bar's final value.
                controller.seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userTracking = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateTimer();
            }
        });

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.trackEvent("internal_android_click", "AudioPlayer",
                        "playPause",
                        0L);

                controller.togglePlay();
            }
        });

        totalTimeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored preference, then reloads the flag and redraws both labels
                // immediately.
                AppPrefs.mediaPlayerShowRemainingTime.setValue(!AppPrefs.mediaPlayerShowRemainingTime.getValue());
                updateShowFlag();
                updateTimer();
            }
        });
    }

    public void setShowAnimation(boolean showAnimation) {
        this.animateEnabled = showAnimation;
    }

    public void setUiCallback(Refreshable uiCallback) {
        this.uiCallback = uiCallback;
    }

    @Override
    public void setVisibility(int visibility) {
        int oldVisibility = getVisibility();
        // The hide animation starts before the view goes GONE and the show animation after it
        // becomes VISIBLE. Both run only on a real change, so the VISIBLE call on every state push
        // doesn't restart it.
        if (visibility == GONE && oldVisibility != GONE && animateEnabled) {
            startAnimation(hideAnimation);
        }
        super.setVisibility(visibility);
        if (visibility == VISIBLE && oldVisibility != VISIBLE && animateEnabled) {
            startAnimation(showAnimation);
        }
    }

}
