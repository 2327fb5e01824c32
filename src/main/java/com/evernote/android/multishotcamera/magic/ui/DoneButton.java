/*
 * Circular image button that dims its image with a semi-transparent black disc while disabled, and
 * pops in or out by scaling between 0 and 1. An enabled change runs an ObjectAnimator over enabled
 * progress through the @Keep setter, and the setter invalidates so onDraw recomputes the disc's
 * alpha. onSizeChanged clips the view to an oval and offsets it with translations, chosen by the
 * host activity class and the DeviceUtil.isTablet check. The showing flag, the enabled flag and
 * the enabled progress are saved in a Bundle around the superclass state and re-applied without
 * animation on restore.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.MagicCameraActivity;
import com.evernote.android.multishotcamera.magic.MagicCameraSimpleActivity;

import device.DeviceUtil;

/**
 * Custom button which is simply a circle.
 */
public class DoneButton extends ImageView {

    /**
     * Black fill whose alpha onDraw recomputes from enabled progress on each draw.
     */
    private Paint mPaint;

    private int mWidth;
    private int mHeight;

    private boolean mShowing;
    private boolean mEnabled;

    private float mEnabledProgress;
    private ObjectAnimator mEnabledProgressAnimator;

    private static final String SUPER_STATE = "SUPER_STATE";
    private static final String SHOWING = "SHOWING";
    private static final String ENABLED_PROGRESS = "ENABLED_PROGRESS";
    private static final String ENABLED = "ENABLED";

    public DoneButton(Context context) {
        super(context);
        constructor(context, null, 0, 0);
    }

    public DoneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public DoneButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public DoneButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called after the superclass constructor; hide(false) runs before the paint exists, which
     * works because hiding only touches scale.
     */
    protected void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mShowing = false;
        hide(false);

        mEnabled = isEnabled();
        mEnabledProgress = mEnabled ? 1.0f : 0.0f;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Keep
    public float getEnabledProgress() {
        return mEnabledProgress;
    }

    public void hide() {
        hide(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Alpha falls linearly from 120 at progress 0 to 0 at progress 1, for example 60 at 0.5,
        // so the disc is fully transparent once enabled.
        int black = (int) (120f - mEnabledProgress * 120f);
        mPaint.setAlpha(black);
        // Uses integer halves, so a width of 101 gives a center and radius of 50; the radius comes
        // from the width alone.
        canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2, mPaint);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mShowing = bundle.getBoolean(SHOWING, mShowing);
            mEnabledProgress = bundle.getFloat(ENABLED_PROGRESS, mEnabledProgress);
            mEnabled = bundle.getBoolean(ENABLED, mEnabled);
            state = bundle.getParcelable(SUPER_STATE);
        }
        super.onRestoreInstanceState(state);

        // Forces scale only when it disagrees with the restored showing flag.
        if (mShowing && (getScaleX() < 1.f || getScaleY() < 1.f)) {
            show(false);
        } else if (!mShowing && (getScaleX() > 0.f || getScaleY() > 0.f)) {
            hide(false);
        }

        // Snaps enabled progress to 0 or 1 for the restored flag, replacing the saved progress
        // value.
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

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, mWidth, mHeight);
            }
        });
        setClipToOutline(true);

        // The translations below are recomputed from the new w and h on each size change; hosts of
        // other classes get no offset.
        final Context context = getContext();

        if (context instanceof MagicCameraActivity) {
            // Outside a tablet and outside edit mode, the view is pushed down by its full height
            // and left by the landscape tray width, then moved back right by half its width. The
            // cast relies on MagicCameraActivity being a BaseMagicCameraActivity.
            if (!isInEditMode() && !DeviceUtil.isTablet(context)) {
                setTranslationY(h);
                int translationX = -((BaseMagicCameraActivity) context).getTrayWidthLand();
                setTranslationX(translationX + (w / 2));
            } else {
                // Otherwise the view is shifted left by its full width and up by the portrait tray
                // height, then moved back down by half its height.
                setTranslationX(-w);
                int translationY = -((BaseMagicCameraActivity) context).getTrayHeightPort();
                setTranslationY((h / 2) + translationY);
            }
        } else if (context instanceof MagicCameraSimpleActivity) {
            // just translate our buttons in the opposite directions to our capture button
            Resources res = getResources();
            float margin = res.getDimension(R.dimen.amsc_capture_button_margin);
            float captureButtonSize = res.getDimension(R.dimen.amsc_capture_button_size);
            if (DeviceUtil.isTablet(context)) {
                setTranslationX(-w);
                // h / 2 is integer division before the float math: with capture size 72, margin 16
                // and height 48, buttonCenter is 36 + 16 - 24 = 28, so the view moves up 28
                // pixels.
                float buttonCenter = captureButtonSize / 2.f + margin - h / 2;
                setTranslationY(-buttonCenter);
            } else {
                setTranslationY(h);
                // Same formula as the tablet case, applied along X using the width.
                float buttonCenter = captureButtonSize / 2.f + margin - w / 2;
                setTranslationX(-buttonCenter);
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // While hidden, it returns false without reaching ImageView, so the button neither clicks
        // nor shows a pressed state.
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

    public void show() {
        show(true);
    }

    private void hide(boolean animate) {
        mShowing = false;
        // Stops any running scale animation first, so a later call is not overridden by an earlier
        // one; the flag is set even when the early return below skips the scaling.
        animate().cancel();
        if (getScaleX() == 0.f && getScaleY() == 0.f) {
            return;
        }
        if (animate) {
            animate().scaleX(0.f).scaleY(0.f).setInterpolator(new AccelerateInterpolator()).setDuration(220);
        } else {
            setScaleX(0.f);
            setScaleY(0.f);
        }
    }

    private void show(boolean animate) {
        mShowing = true;
        animate().cancel();
        // Returns early when already at full scale; the cancel above has still stopped any running
        // hide.
        if (getScaleX() == 1.f && getScaleY() == 1.f) {
            return;
        }
        if (animate) {
            animate().scaleX(1.f).scaleY(1.f).setInterpolator(new OvershootInterpolator()).setDuration(400);
        } else {
            animate().cancel();
            setScaleX(1.f);
            setScaleY(1.f);
        }
    }

    public void setEnabled(boolean enabled, boolean animate) {
        // Keeps View's enabled flag in step, so View's click handling follows it.
        super.setEnabled(enabled);
        mEnabled = enabled;

        // Cancelling keeps a single animator writing enabledProgress; ofFloat with only an end
        // value starts from the current getter value, which is why the getter and setter are
        // @Keep.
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
}
