package com.evernote.android.multishotcamera.magic.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraLifecycleListener;
import com.evernote.android.multishotcamera.util.AnimatorCompat;

/**
 * A black cover over the camera preview while the camera changes (switching between the front and
 * the back camera): {@link #show(boolean, AnimatorCompat.EndAction)} fades it in, and it fades out
 * by itself once the next preview runs.
 */
public class SplashScreenView extends View {

    private static final long FADE_DURATION = 200L;

    private final CameraLifecycleListener mLifecycleListener = new CameraLifecycleListener() {
        @Override
        public void onCameraPreviewStartedUi() {
            hide(true);
        }
    };

    public SplashScreenView(Context context) {
        this(context, null);
    }

    public SplashScreenView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashScreenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        setAlpha(0f);
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (CameraHolder.isInitialized()) {
            CameraHolder.getInstance().addLifecycleListener(mLifecycleListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (CameraHolder.isInitialized()) {
            CameraHolder.getInstance().removeLifecycleListener(mLifecycleListener);
        }
        super.onDetachedFromWindow();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE && getAlpha() > 0f;
    }

    /**
     * Covers the preview; {@code endAction} runs once it is covered (with true if the fade was
     * cancelled).
     */
    public void show(boolean animated, @Nullable AnimatorCompat.EndAction endAction) {
        animate().cancel();
        setVisibility(VISIBLE);
        if (!animated || getAlpha() == 1f) {
            setAlpha(1f);
            if (endAction != null) {
                endAction.run(false);
            }
            return;
        }
        AnimatorCompat.from(this)
                .alpha(1f)
                .setDuration(FADE_DURATION)
                .withEndAction(endAction);
    }

    public void hide(boolean animated) {
        animate().cancel();
        if (!animated || getVisibility() != VISIBLE) {
            setAlpha(0f);
            setVisibility(GONE);
            return;
        }
        AnimatorCompat.from(this)
                .alpha(0f)
                .setDuration(FADE_DURATION)
                .withEndAction(new AnimatorCompat.EndAction() {
                    @Override
                    public void run(boolean cancelled) {
                        if (!cancelled) {
                            setVisibility(GONE);
                        }
                    }
                });
    }
}
