package com.evernote.ui.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.evernote.ui.EvernoteWebView;

import logging2.Logger2;

/**
 * Turns a pinch gesture into discrete zoomIn/zoomOut steps on the web view, rather than scaling
 * continuously.
 */
public class WebViewPinchZoomHelper {
    protected ScaleGestureDetector scaleDetector = null;
    protected EvernoteWebView webView = null;
    private float scaleFactor = 1.0f;
    /**
     * Accumulated scale at which the last zoom step fired; the next step needs a move of more than
     * 0.2 away from it.
     */
    private float lastScaleFactor = 1.0f;

    static {
        Logger2.forTag(WebViewPinchZoomHelper.class.getSimpleName());
    }

    public WebViewPinchZoomHelper(Context ctx, EvernoteWebView webView) {
        this.webView = webView;
        scaleDetector = new ScaleGestureDetector(ctx, new ScaleListener());
    }

    /**
     * Returns whatever the detector reports; non-pinch touches pass through it.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (webView == null) {
                return false;
            }
            // The scale accumulates over the gesture. From 1.0, two events of 1.1 give 1.21, which
            // is 0.21 past 1.0, so zoomIn fires once.
            scaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            scaleFactor = Math.max(0.3f, Math.min(scaleFactor, 3.0f));
            // Set before the threshold check, so even small scale events count as handled touches.
            webView.touchHandled = true;

            if (Math.abs(lastScaleFactor - scaleFactor) > 0.2f) {
                if (scaleFactor > lastScaleFactor) {
                    webView.zoomIn();
                } else {
                    webView.zoomOut();
                }
                // Move the baseline so another full 0.2 change is needed; at the 3.0 or 0.3 clamp
                // no further step in that direction can fire.
                lastScaleFactor = scaleFactor;
                return true;
            }

            //        Fires whenever a scale gesture is in progress.
            //          Returns:
            //          true if the event was handled, false otherwise.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            //        Responds to the beginning of a scaling gesture. Reported by new pointers going down.
            //          Returns:
            //          true if a scale gesture is ready to continue, false to ignore the gesture.
            webView.touchHandled = true;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            //        Responds to the end of a scale gesture. Reported by existing pointers going up.
            //          Once a scale has ended, ScaleGestureDetector.getFocusX() and ScaleGestureDetector.getFocusY()
            //          will return focal point of the pointers remaining on the screen.
            webView.touchHandled = true;
            super.onScaleEnd(detector);
        }
    }
}
