package com.evernote.android.multishotcamera.magic.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.android.pagecam.PageCamQuad;

/**
 * Draws the outline of the page auto capture found in the camera preview, over the preview. A new outline moves
 * from the one shown before over the time set with {@link #setNewQuadTime(long)}; a null quad clears it. The quad's
 * corners must already be in this view's pixels; they are copied, so the caller may release the quad.
 */
public class AutoCaptureFrame extends View {

    private static final int FILL_COLOR = Color.argb(60, 45, 190, 96);
    private static final int STROKE_COLOR = Color.rgb(45, 190, 96);

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    @Nullable
    private float[] mFromPoints;
    @Nullable
    private float[] mToPoints;
    private long mAnimationStart;
    private long mAnimationDuration;
    private long mNewQuadTime;

    public AutoCaptureFrame(Context context) {
        this(context, null);
    }

    public AutoCaptureFrame(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoCaptureFrame(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(FILL_COLOR);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(STROKE_COLOR);
        mStrokePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * @param durationMillis how long the next quad takes to move from the outline shown now
     */
    public void setNewQuadTime(long durationMillis) {
        mNewQuadTime = Math.max(0, durationMillis);
    }

    /**
     * Shows the quad's outline, or clears it when the quad is null or invalid for this view.
     */
    public void setQuad(@Nullable PageCamQuad quad) {
        if (quad == null || !quad.isValid(this)) {
            mFromPoints = null;
            mToPoints = null;
            invalidate();
            return;
        }
        float[] points = quad.getPoints();
        mFromPoints = mToPoints != null ? currentPoints(SystemClock.uptimeMillis()) : points;
        mToPoints = points;
        mAnimationStart = SystemClock.uptimeMillis();
        mAnimationDuration = mNewQuadTime;
        invalidate();
    }

    public boolean hasQuad() {
        return mToPoints != null;
    }

    private float[] currentPoints(long now) {
        float[] to = mToPoints;
        float[] from = mFromPoints;
        if (to == null) {
            return null;
        }
        if (from == null || mAnimationDuration <= 0 || now >= mAnimationStart + mAnimationDuration) {
            return to;
        }
        float fraction = (now - mAnimationStart) / (float) mAnimationDuration;
        float[] points = new float[to.length];
        for (int i = 0; i < to.length; i++) {
            points[i] = from[i] + (to[i] - from[i]) * fraction;
        }
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        float[] points = currentPoints(now);
        if (points == null) {
            return;
        }
        mPath.reset();
        mPath.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            mPath.lineTo(points[i], points[i + 1]);
        }
        mPath.close();
        canvas.drawPath(mPath, mFillPaint);
        canvas.drawPath(mPath, mStrokePaint);

        if (mAnimationDuration > 0 && now < mAnimationStart + mAnimationDuration) {
            postInvalidateOnAnimation();
        }
    }
}
