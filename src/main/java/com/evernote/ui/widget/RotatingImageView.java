/*
 * Spins its image in fixed angle steps by rotating the canvas about a configurable pivot before
 * each draw. A Handler keeps one frame message pending at a time; each frame adds rotationStep,
 * invalidates and schedules the next, but only while spinning, attached, window-focused and
 * visible. The chain stops when any of these fails and restarts on focus gain, on becoming visible
 * or on startRotation.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.evernote.task.util.AndroidUtils;

import logging2.Logger2;

public class RotatingImageView extends ImageView {

    private static final Logger2 LOG = Logger2.forClass(RotatingImageView.class);

    boolean pivotXIsFraction;
    float pivotX;
    boolean pivotYIsFraction;
    float pivotY;
    int rotationSteps;
    int frameDelay;
    protected float rotationStep;
    protected float rotation;
    protected boolean spinning;
    protected boolean attached;
    protected boolean windowFocused;
    Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 advances one frame; message 2 drops any pending frame.
            if (msg.what == 1) {
                if (spinning && windowFocused && attached && getVisibility() == VISIBLE) {

                    rotation += rotationStep;
                    // Wraps before reaching 360: with 12 steps the step is 30, and the angles run
                    // 0, 30 and so on up to 330, then back to 0.
                    if (rotation > 360.0f - rotationStep) {
                        rotation = 0;
                    }
                    invalidate();

                    scheduleNextFrame();
                }
            } else if (msg.what == 2) {
                removeMessages(1);
            }
        }
    };

    public RotatingImageView(Context context) {
        super(context);
        this.rotationSteps = 12;
        this.frameDelay = 150;
        // Twelve steps of 150 ms make one full turn in 1.8 s; this constructor leaves the pivot at
        // 0,0, the top-left corner.
        configureDrawable();
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a =
                context.obtainStyledAttributes(attrs, AndroidUtils.frameAnimationAttrs,
                        defStyle, 0);

        TypedValue pxVal = a.peekValue(2);
        // A fraction is read with base 1, so 50% is stored as 0.5 and later multiplied by the view
        // size; on a 200 px wide view that gives x 100. Any other value is used as pixels.
        boolean pxIsFraction = pxVal != null && pxVal.type == TypedValue.TYPE_FRACTION;
        float px = pxVal == null ? 0.0f
                : (pxIsFraction ? pxVal.getFraction(1.0f, 1.0f) : pxVal.getFloat());

        TypedValue pyVal = a.peekValue(3);
        boolean pyIsFraction = pyVal != null && pyVal.type == TypedValue.TYPE_FRACTION;
        float py = pyVal == null ? 0.0f
                : (pyIsFraction ? pyVal.getFraction(1.0f, 1.0f) : pyVal.getFloat());

        int rotationSteps = a.getInt(1, 12);
        int frameDelay = a.getInt(0, 150);
        a.recycle();

        this.pivotXIsFraction = pxIsFraction;
        this.pivotX = px;
        this.pivotYIsFraction = pyIsFraction;
        this.pivotY = py;
        this.rotationSteps = rotationSteps;
        this.frameDelay = frameDelay;

        configureDrawable();
    }

    /**
     * Only the drawable present at construction gets bitmap filtering and anti-aliasing, which
     * smooth its edges when rotated.
     */
    private void configureDrawable() {

        rotationStep = 360.0f / rotationSteps;

        Drawable d = getDrawable();
        if (d != null) {
            d.setFilterBitmap(true);
            if (d instanceof BitmapDrawable) {
                ((BitmapDrawable) d).setAntiAlias(true);
            }
        }

    }

    protected void scheduleNextFrame() {
        // Removing first keeps at most one frame pending, so repeated calls do not speed the
        // rotation up.
        animationHandler.removeMessages(1);
        animationHandler.sendEmptyMessageDelayed(1, frameDelay);
    }

    public void startRotation() {
        if (!spinning) {
            spinning = true;
            scheduleNextFrame();
        }
    }

    public void stopRotation() {
        spinning = false;
        animationHandler.sendEmptyMessage(2);
    }

    @Override
    public void draw(Canvas canvas) {

        final int save = canvas.save();

        float x = pivotXIsFraction ? getWidth() * pivotX : pivotX;
        float y = pivotYIsFraction ? getHeight() * pivotY : pivotY;
        canvas.rotate(rotation, x, y);

        super.draw(canvas);
        // Restoring to the saved count keeps the rotation out of any later drawing on the shared
        // canvas.
        canvas.restoreToCount(save);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        spinning = false;
        animationHandler.sendEmptyMessage(2);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        windowFocused = hasWindowFocus;
        if (hasWindowFocus) {
            scheduleNextFrame();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // same is true when visibility actually changes, so going from INVISIBLE or GONE to
        // VISIBLE restarts from angle 0.
        boolean same = visibility != getVisibility();
        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            // Reset the rotation if it just changed away from GONE or INVISIBLE
            if (same) {
                rotation = 0;
                scheduleNextFrame();
            }
        } else {
            animationHandler.sendEmptyMessage(2);
        }
    }

}
