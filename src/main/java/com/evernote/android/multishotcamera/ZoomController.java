package com.evernote.android.multishotcamera;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;

/**
 * Zooms the camera: a pinch on the preview scales the zoom factor by the pinch's scale, and
 * animateZoom moves it to a given factor over a given time. The camera settings keep the factor
 * within 1 and the camera's maximum.
 */
public class ZoomController {

    private final ScaleGestureDetector mScaleDetector;
    private ValueAnimator mAnimator;

    public ZoomController(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(getZoom() * detector.getScaleFactor());
                return true;
            }
        });
    }

    /** Feeds a touch event of the preview to the pinch detector; a pinch stops a running animation. */
    public boolean processTouchEvent(MotionEvent event) {
        cancelAnimation();
        return mScaleDetector.onTouchEvent(event);
    }

    /** Moves the zoom from its current factor to zoom over duration milliseconds. */
    public void animateZoom(float zoom, long duration) {
        cancelAnimation();
        mAnimator = ValueAnimator.ofFloat(getZoom(), zoom);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(animation -> setZoom((Float) animation.getAnimatedValue()));
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private float getZoom() {
        return CameraHolder.getInstance().getCameraSettings().getZoom();
    }

    private void setZoom(float zoom) {
        CameraSettings settings = CameraHolder.getInstance().getCameraSettings();
        float clamped = Math.max(1f, Math.min(zoom, settings.getMaxZoom()));
        if (clamped != settings.getZoom()) {
            settings.edit().setZoom(clamped).apply();
        }
    }
}
