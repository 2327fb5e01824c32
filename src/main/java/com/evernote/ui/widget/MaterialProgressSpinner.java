package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with a spinning progress arc drawn around it (ArcSpinnerHelper). Without repeat the arc
 * goes round once per start; with repeat it spins until stop. When its image is a
 * TransitionDrawable, collapse and expand cross-fade between its two layers.
 */
public class MaterialProgressSpinner extends AppCompatImageView {

    /** One turn of the arc (its 720-degree cycle at about 60 frames a second). */
    private static final long ONE_TURN_MILLIS = 2600L;
    private static final int TRANSITION_MILLIS = 300;

    private final ArcSpinnerHelper mSpinner = new ArcSpinnerHelper(this);
    private boolean mRepeat;
    private final Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public MaterialProgressSpinner(Context context) {
        super(context);
    }

    public MaterialProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialProgressSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRepeat(boolean repeat) {
        mRepeat = repeat;
    }

    public void start() {
        removeCallbacks(mStopRunnable);
        mSpinner.start();
        if (!mRepeat) {
            postDelayed(mStopRunnable, ONE_TURN_MILLIS);
        }
    }

    public void stop() {
        removeCallbacks(mStopRunnable);
        mSpinner.stop();
    }

    public void collapse() {
        Drawable drawable = getDrawable();
        if (drawable instanceof TransitionDrawable) {
            ((TransitionDrawable) drawable).startTransition(TRANSITION_MILLIS);
        }
    }

    public void expand() {
        Drawable drawable = getDrawable();
        if (drawable instanceof TransitionDrawable) {
            ((TransitionDrawable) drawable).reverseTransition(TRANSITION_MILLIS);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mSpinner.updateBounds(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mSpinner.draw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
