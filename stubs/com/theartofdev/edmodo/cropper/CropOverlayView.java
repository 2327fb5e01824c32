// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropOverlayView: the crop window over the image.
// It dims the image outside the window, draws the window's border (and guidelines when asked) and lets the user move
// the window or resize it from its corners, keeping a fixed aspect ratio when one is set.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CropOverlayView extends View {

    private final Paint dimPaint = new Paint();
    /** The crop window's border; AlbumCropImageView reads it by name to recolour it while pressed. */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF window = new RectF();
    private final RectF bounds = new RectF();
    private final float touchRadius;
    private final float minSize;
    private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    private int aspectX;
    private int aspectY;
    private boolean fixedAspect;
    private int dragCorner = -1;
    private boolean moving;
    private float lastX;
    private float lastY;

    public CropOverlayView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 40 * density;
        dimPaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * density);
        borderPaint.setColor(0xAAFFFFFF);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setStrokeWidth(density);
        guidelinePaint.setColor(0x88FFFFFF);
    }

    void setGuidelines(CropImageView.Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        fixedAspect = x > 0 && y > 0;
        resetWindow();
    }

    /** Where the image is drawn, in this view's pixels; the window is kept inside it. */
    void setBounds(RectF imageBounds) {
        bounds.set(imageBounds);
        resetWindow();
    }

    /** The crop window, in this view's pixels. */
    RectF getCropWindowRect() {
        return new RectF(window);
    }

    private void resetWindow() {
        if (bounds.isEmpty()) {
            window.setEmpty();
        } else if (fixedAspect) {
            float ratio = (float) aspectX / aspectY;
            float w = bounds.width();
            float h = w / ratio;
            if (h > bounds.height()) {
                h = bounds.height();
                w = h * ratio;
            }
            window.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
        } else {
            window.set(bounds);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (window.isEmpty()) {
            return;
        }
        canvas.drawRect(bounds.left, bounds.top, bounds.right, window.top, dimPaint);
        canvas.drawRect(bounds.left, window.bottom, bounds.right, bounds.bottom, dimPaint);
        canvas.drawRect(bounds.left, window.top, window.left, window.bottom, dimPaint);
        canvas.drawRect(window.right, window.top, bounds.right, window.bottom, dimPaint);
        if (guidelines == CropImageView.Guidelines.ON
                || (guidelines == CropImageView.Guidelines.ON_TOUCH && (moving || dragCorner >= 0))) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, guidelinePaint);
                canvas.drawLine(window.left, y, window.right, y, guidelinePaint);
            }
        }
        canvas.drawRect(window, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y);
                moving = dragCorner < 0 && window.contains(x, y);
                lastX = x;
                lastY = y;
                if (dragCorner >= 0 || moving) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    float dx = Math.max(bounds.left - window.left, Math.min(bounds.right - window.right, x - lastX));
                    float dy = Math.max(bounds.top - window.top, Math.min(bounds.bottom - window.bottom, y - lastY));
                    window.offset(dx, dy);
                } else if (dragCorner >= 0) {
                    resizeFrom(dragCorner, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                moving = false;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1. */
    private int cornerAt(float x, float y) {
        float[][] corners = {{window.left, window.top}, {window.right, window.top}, {window.right, window.bottom}, {window.left, window.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) {
                return i;
            }
        }
        return -1;
    }

    private void resizeFrom(int corner, float x, float y) {
        x = Math.max(bounds.left, Math.min(bounds.right, x));
        y = Math.max(bounds.top, Math.min(bounds.bottom, y));
        float anchorX = corner == 0 || corner == 3 ? window.right : window.left;
        float anchorY = corner == 0 || corner == 1 ? window.bottom : window.top;
        float w = Math.max(minSize, Math.abs(x - anchorX));
        float h = Math.max(minSize, Math.abs(y - anchorY));
        if (fixedAspect) {
            float ratio = (float) aspectX / aspectY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float left = corner == 0 || corner == 3 ? anchorX - w : anchorX;
        float top = corner == 0 || corner == 1 ? anchorY - h : anchorY;
        RectF next = new RectF(left, top, left + w, top + h);
        if (bounds.contains(next)) {
            window.set(next);
        }
    }
}
