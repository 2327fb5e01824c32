package com.evernote.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.evernote.ui.helper.DisplayUtils;

import logging2.Logger2;

/**
 * Draws a spinning arc on the canvas of a host view.
 */
public class ArcSpinnerHelper {

    private static final Logger2 LOG = Logger2.forTag(ArcSpinnerHelper.class.getSimpleName());

    private final RectF arcBounds; // Arc bounds rectangle (from stroke border - center - stroke border)
    private final Paint arcPaint; // Paint object used to draw the arc
    private final View hostView;

    private int rotationAngle; // Current angle of the arc
    private boolean spinning;

    /**
     * Draws the arc using a Canvas object. The arc size is determined by updateBounds(w,h).
     *
     * @param hostView the view which should include the spinner
     */
    public ArcSpinnerHelper(final View hostView) {
        arcBounds = new RectF();
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.hostView = hostView;

        // If the host is not laid out yet, this gives an empty rectangle. Call updateBounds again
        // once the real size is known.
        updateBounds(hostView.getWidth(), hostView.getHeight());

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(DisplayUtils.dpToPx(2f));
    }


    /**
     * Draw itself on the view.
     *
     * @param canvas on which the view should be drawn
     */
    public void draw(final Canvas canvas) {

        if (!spinning) {
            return;
        }

        arcPaint.setColor(Color.WHITE);
        // Draw the white ellipse arc border
        canvas.drawOval(arcBounds, arcPaint);

        // Use an offset proportional to the rotation angle to make the arc pace slow down or
        // speed up smoothly
        final int startAngle = rotationAngle / 2;
        // The start moves at half the angle's rate. The sweep grows from 10° at angle 0 to 360° at
        // angle 700. The -90 below starts drawing at 12 o'clock.
        final int sweepAngle = (rotationAngle + 20) / 2;

        arcPaint.setColor(0xFF2DBE60);
        // Draw the green arc
        canvas.drawArc(arcBounds, startAngle - 90, sweepAngle, false, arcPaint);

        // Increase current angle so that the next iteration of the loop draws at an angle offset
        // relative to the current one until reaching 720 and starting over
        int nextAngle = rotationAngle;

        // Speed control
        if (nextAngle < 540) {
            // Steps shrink from 6° to 4° to 2° in the last quarter of the 0–720 cycle, so the arc
            // slows before it wraps.
            nextAngle += 6;
        } else if (nextAngle < 630) {
            nextAngle += 4;
        } else if (nextAngle < 720) {
            nextAngle += 2;
        }

        // When 720 is reached, the angle wraps to 0 and the sweep shrinks back to 10°.
        if (nextAngle < 720) {
            rotationAngle = nextAngle;
        } else {
            rotationAngle = 0;
        }

        // Each drawn frame requests the next one. After stop(), the next draw returns early and
        // the loop ends.
        hostView.postInvalidate();
    }

    public void updateBounds(final int w, final int h) {
        // The arc is inset from the view's edges by its padding.

        final float bounds;

        // A single inset is used on all four sides, so mixed padding falls back to a 1 dp inset.
        if (!DisplayUtils.isUniformPadding(hostView)) {
            LOG.warn("onSizeChanged - padding is not uniform for mView; using default padding", null);
            bounds = DisplayUtils.dpToPx(1.0f); // default
        } else {
            bounds = hostView.getPaddingTop(); // inner bounds
        }

        arcBounds.left = bounds;
        arcBounds.top = bounds;
        arcBounds.right = w - bounds;
        arcBounds.bottom = h - bounds;
    }

    public void start() {
        spinning = true;
        // Restarting always begins the cycle again from angle 0.
        rotationAngle = 0;
        hostView.postInvalidate();
    }

    public void stop() {
        spinning = false;
        hostView.postInvalidate();
    }

}
