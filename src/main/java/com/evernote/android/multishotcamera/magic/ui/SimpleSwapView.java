/*
 * Draws a bitmap that moves down the view in fixed pixel steps and wraps back to the top. Each
 * onDraw schedules the next frame with a delayed invalidate, and the chain stops once visibility
 * changes away from VISIBLE. The bitmap is recycled on detach and decoded again on attach.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.android.multishotcamera.R;

/**
 * View that can show a "vertical" swap animation.
 */
public class SimpleSwapView extends View {

    public static final int STEP_DEFAULT = 8;
    private static final long SPEED_DEFAULT = 50L;

    /**
     * Pixels added to the draw position per frame; at 8 px every 50 ms the image moves 160 px per
     * second.
     */
    private int mStepInPixel = STEP_DEFAULT;
    private Paint mPaint;
    private Bitmap mSwapBitmap;
    private long mSpeed = SPEED_DEFAULT;

    private int mCurPos;

    /**
     * Cleared when the view stops being visible, so the next onDraw does not post another frame.
     */
    private boolean mIsDraw = true;

    public SimpleSwapView(Context context) {
        this(context, null);
    }

    public SimpleSwapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSwapBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_laser);
    }

    private void requestDraw() {
        postInvalidateDelayed(mSpeed);
    }

    public void destroyView() {
        // The isRecycled guard lets this run more than once, and clearing the field tells
        // onAttachedToWindow to decode again.
        if (mSwapBitmap != null && !mSwapBitmap.isRecycled()) {
            mSwapBitmap.recycle();
            mSwapBitmap = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroyView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loads the bitmap again if it was released when the view left the window.
        if (mSwapBitmap == null) {
            mSwapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_laser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Needs a loaded bitmap, so it depends on the reload in onAttachedToWindow after any
        // detach; the image is centered horizontally at the current vertical offset.
        canvas.drawBitmap(mSwapBitmap, (getWidth() - mSwapBitmap.getWidth()) / 2.0f, mCurPos, mPaint);
        // Wraps to the top: with height 100 and step 8, 96 becomes 4. The height must be non-zero
        // because it is the divisor.
        mCurPos = (mCurPos + mStepInPixel) % getHeight();
        if (mIsDraw) {
            requestDraw();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Becoming visible restarts the frame chain, since the view stopped posting frames while
        // it was not visible.
        if (visibility == VISIBLE) {
            mIsDraw = true;
            requestDraw();
        } else {
            mIsDraw = false;
        }
    }

    /**
     * Delay in milliseconds between frames, used from the next scheduled frame on.
     */
    public void setSpeed(long speedMillis) {
        mSpeed = speedMillis;
    }

    public void setSwapStep(int step) {
        mStepInPixel = step;
    }
}
