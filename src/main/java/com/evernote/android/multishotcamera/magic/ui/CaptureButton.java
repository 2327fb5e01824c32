/*
 * Draws an outlined circle whose stroke color is blended from an enabled progress and a pressed
 * progress, and pops in or out by scaling the view between 0 and 1. Enable and press changes drive
 * two ObjectAnimators that write those progress values through the @Keep setters, and each setter
 * invalidates so onDraw repaints. onSizeChanged must run before a useful draw, since it fixes the
 * radius, the stroke width and the oval clip. The showing flag, the enabled flag and the enabled
 * progress are saved in a Bundle that wraps the superclass state, and they are re-applied without
 * animation on restore.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.ViewUtil;

import app.ext.ContextExtKt;

/**
 * Custom button which is a ball.
 */
public class CaptureButton extends View {

    /**
     * Half of the smaller side, set in onSizeChanged; onDraw draws at 82% of it and the stroke
     * width is 10% of it.
     */
    private float mRadius;
    /**
     * Ranges from 0 to 1 and is the weight onDraw passes when blending the accent green with grey.
     */
    private float mEnabledProgress;
    private float mPressedProgress;
    private int mGreen;
    private int mGreenPressed;

    private int mWidth;
    private int mHeight;

    private Paint mPaint;

    /**
     * False while hidden, and onTouchEvent ignores touches while it is false.
     */
    private boolean mShowing;
    private boolean mEnabled;

    /**
     * Held so that a new enable or press change can cancel a still-running animation before
     * starting its own.
     */
    private ObjectAnimator mEnabledProgressAnimator;
    private ObjectAnimator mPressedProgressAnimator;

    private static final String SUPER_STATE = "SUPER_STATE";
    private static final String SHOWING = "SHOWING";
    private static final String ENABLED_PROGRESS = "ENABLED_PROGRESS";
    private static final String ENABLED = "ENABLED";

    public CaptureButton(Context context) {
        super(context);
        constructor(context, null, 0, 0);
    }

    public CaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public CaptureButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public CaptureButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs after the superclass constructor in every constructor, so isEnabled() already reflects
     * the superclass setup; the button starts hidden at scale 0, with its enabled progress snapped
     * to 0 or 1.
     */
    protected void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mGreen = ContextExtKt.getThemeColor(context, R.attr.accentGreen);
        mGreenPressed = ContextCompat.getColor(context, R.color.amsc_magic_green_pressed);

        mShowing = false;
        mEnabled = isEnabled();
        mEnabledProgress = mEnabled ? 1.0f : 0.0f;

        // default
        hide(false);
    }

    /**
     * Kept from shrinking because ObjectAnimator finds the getter and setter for the
     * "enabledProgress" property by name; the getter supplies the start value when ofFloat gets
     * only an end value.
     */
    @Keep
    public float getEnabledProgress() {
        return mEnabledProgress;
    }

    @Keep
    public float getPressedProgress() {
        return mPressedProgress;
    }

    public void hide() {
        hide(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = mWidth / 2.0f;
        float centerY = mHeight / 2.0f;
        // Shrinking to 82% leaves room for the stroke, which is centered on the path: a 200 by 160
        // view gives mRadius 80, radius 65.6 and stroke 8, so the outer edge reaches 69.6, inside
        // the 80 clip.
        float radius = mRadius * .82f;

        // Two blends are applied: first accent green with grey weighted by enabled progress, then
        // pressed green with that result weighted by pressed progress, so the press tint is
        // layered over the enable state.
        int strokeColor = ViewUtil.blendColors(mGreen, 0xFF888888, mEnabledProgress);
        strokeColor = ViewUtil.blendColors(mGreenPressed, strokeColor, mPressedProgress);
        mPaint.setColor(strokeColor);
        canvas.drawCircle(centerX, centerY, radius, mPaint);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mShowing = bundle.getBoolean(SHOWING, mShowing);
            mEnabledProgress = bundle.getFloat(ENABLED_PROGRESS, mEnabledProgress);
            mEnabled = bundle.getBoolean(ENABLED, mEnabled);
            // Unwraps the superclass state, because View.onRestoreInstanceState expects the state
            // object it produced rather than this Bundle.
            state = bundle.getParcelable(SUPER_STATE);
        }
        super.onRestoreInstanceState(state);

        // Scale is forced only when it disagrees with the restored showing flag, and it snaps
        // without animation.
        if (mShowing && (getScaleX() < 1.f || getScaleY() < 1.f)) {
            show(false);
        } else if (!mShowing && (getScaleX() > 0.f || getScaleY() > 0.f)) {
            hide(false);
        }

        // Applies the restored enabled flag without animation, which sets enabled progress to
        // exactly 0 or 1 and replaces the restored ENABLED_PROGRESS value.
        setEnabled(mEnabled, false);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        bundle.putBoolean(SHOWING, mShowing);
        bundle.putFloat(ENABLED_PROGRESS, mEnabledProgress);
        bundle.putBoolean(ENABLED, mEnabled);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        mRadius = Math.min(w, h) / 2.0f;

        // The oval outline plus clipping keeps drawing inside the circle; the provider reads the
        // fields each time it is queried, so it picks up later sizes.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, mWidth, mHeight);
            }
        });
        setClipToOutline(true);

        mPaint.setStrokeWidth(mRadius * .1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While hidden, it returns false without passing the event to View, so no click or press
        // state is triggered.
        return mShowing && super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        setEnabled(enabled, true);
    }

    @Keep
    public void setEnabledProgress(float enabledProgress) {
        mEnabledProgress = enabledProgress;
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        // View calls setPressed during touch handling, so routing it here animates the pressed
        // tint on each touch.
        setPressed(pressed, true);
    }

    @Keep
    public void setPressedProgress(float pressedProgress) {
        mPressedProgress = pressedProgress;
        invalidate();
    }

    public void show() {
        show(true);
    }

    private void hide(boolean animate) {
        mShowing = false;
        if (animate) {
            // Hiding accelerates to scale 0 over 220 ms; showing overshoots past 1 over 400 ms
            // before settling.
            animate().scaleX(0.f).scaleY(0.f).setInterpolator(new AccelerateInterpolator()).setDuration(220);
        } else {
            setScaleX(0.f);
            setScaleY(0.f);
        }
    }

    private void show(boolean animate) {
        mShowing = true;
        if (animate) {
            animate().scaleX(1.f).scaleY(1.f).setInterpolator(new OvershootInterpolator()).setDuration(400);
        } else {
            setScaleX(1.f);
            setScaleY(1.f);
        }
    }

    public void setEnabled(boolean enabled, boolean animate) {
        // Updates View's own enabled flag as well, so View's click handling follows it.
        super.setEnabled(enabled);
        mEnabled = enabled;

        // Cancelling first keeps two animators from writing enabledProgress at once; ofFloat with
        // one value then animates from the current progress, so a reversal midway continues from
        // where it stopped.
        if (mEnabledProgressAnimator != null) {
            mEnabledProgressAnimator.cancel();
            mEnabledProgressAnimator = null;
        }

        float progress = enabled ? 1.0f : 0.0f;
        if (!animate) {
            setEnabledProgress(progress);
        } else {
            mEnabledProgressAnimator = ObjectAnimator.ofFloat(this, "enabledProgress", progress);
            mEnabledProgressAnimator.setDuration(300);
            mEnabledProgressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mEnabledProgressAnimator.start();
        }
    }

    public void setPressed(boolean pressed, boolean animate) {
        super.setPressed(pressed);

        if (mPressedProgressAnimator != null) {
            mPressedProgressAnimator.cancel();
            mPressedProgressAnimator = null;
        }

        float progress = pressed ? 1.0f : 0.0f;
        if (!animate) {
            setPressedProgress(progress);
        } else {
            mPressedProgressAnimator = ObjectAnimator.ofFloat(this, "pressedProgress", progress);
            mPressedProgressAnimator.setDuration(200);
            mPressedProgressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mPressedProgressAnimator.start();
        }
    }
}
