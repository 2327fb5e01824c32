package com.evernote.android.multishotcamera.magic.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay over the camera preview that shows where the camera focuses: a white ring at the touched
 * point while focusing runs, green when the focus succeeded, red when it failed or was cancelled.
 * The result stays visible for a moment, then the ring disappears.
 */
public class AutoFocusView extends View {

    /**
     * How long the focus result stays on screen, in milliseconds.
     */
    private static final long RESULT_VISIBLE_MS = 800L;

    private static final int COLOR_FOCUSING = Color.WHITE;
    private static final int COLOR_FOCUSED = Color.GREEN;
    private static final int COLOR_FAILED = Color.RED;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    private float mX;
    private float mY;
    private boolean mShowing;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            mShowing = false;
            invalidate();
        }
    };

    public AutoFocusView(Context context) {
        this(context, null);
    }

    public AutoFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 36 * density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setColor(COLOR_FOCUSING);
    }

    /**
     * Focusing started at the touched point (view coordinates).
     */
    public void onTouch(float x, float y) {
        removeCallbacks(mHide);
        mX = x;
        mY = y;
        mPaint.setColor(COLOR_FOCUSING);
        mShowing = true;
        invalidate();
    }

    /**
     * Focusing ended; the ring shows the result, then hides.
     */
    public void onFocus(boolean isFocused) {
        removeCallbacks(mHide);
        if (!mShowing) {
            // Focus without a touch (continuous auto focus): the ring is shown in the middle.
            mX = getWidth() / 2f;
            mY = getHeight() / 2f;
            mShowing = true;
        }
        mPaint.setColor(isFocused ? COLOR_FOCUSED : COLOR_FAILED);
        invalidate();
        postDelayed(mHide, RESULT_VISIBLE_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mHide);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowing) {
            canvas.drawCircle(mX, mY, mRadius, mPaint);
        }
    }
}
