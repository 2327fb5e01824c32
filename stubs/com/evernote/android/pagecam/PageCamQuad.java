// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): a page outline found in a frame, with the engine's confidence in
// it (0 = nothing found) and its four corners (x, y pairs, clockwise from the top left) in the
// frame's pixels, or in a view's pixels once the camera library's QuadTransformer has mapped them.
// The engine's quads hold native memory, freed by release(); this one holds none, so release() only
// marks it released.
package com.evernote.android.pagecam;

import android.graphics.Point;
import android.view.View;

import java.util.Arrays;

public final class PageCamQuad {

    private final int mConfidence;
    private final float[] mPoints;
    private boolean mReleased;

    private PageCamQuad(int confidence, float[] points) {
        mConfidence = confidence;
        mPoints = points;
    }

    /** A quad for a frame in which no page was found. */
    public static PageCamQuad createEmpty() {
        return new PageCamQuad(0, new float[0]);
    }

    /** A quad with the given confidence and corners (8 values: x, y of each corner). */
    public static PageCamQuad create(int confidence, float[] points) {
        if (points.length != 8) {
            throw new IllegalArgumentException("A quad has 4 corners, got " + points.length / 2.0);
        }
        return new PageCamQuad(confidence, points.clone());
    }

    public int confidence() {
        return mConfidence;
    }

    /** The corners, x, y of each (empty for an empty quad). */
    public float[] getPoints() {
        return mPoints.clone();
    }

    /** Replaces the corners by the same corners in other coordinates. */
    public void setPoints(float[] points) {
        if (points.length != mPoints.length) {
            throw new IllegalArgumentException("Expected " + mPoints.length + " values, got " + points.length);
        }
        System.arraycopy(points, 0, mPoints, 0, points.length);
    }

    /** A quad of its own with the same confidence and corners (the caller releases it). */
    public PageCamQuad copy() {
        return new PageCamQuad(mConfidence, mPoints.clone());
    }

    /** Whether a page was found and can be drawn over the view: it has corners and the view has a size. */
    public boolean isValid(View view) {
        return !mReleased && mConfidence > 0 && mPoints.length == 8
                && view != null && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** The corners' center, written into reuse when given (else into a new point). */
    public Point getCenter(Point reuse) {
        Point center = reuse != null ? reuse : new Point();
        if (mPoints.length == 0) {
            center.set(0, 0);
            return center;
        }
        float x = 0;
        float y = 0;
        for (int i = 0; i < mPoints.length; i += 2) {
            x += mPoints[i];
            y += mPoints[i + 1];
        }
        int corners = mPoints.length / 2;
        center.set(Math.round(x / corners), Math.round(y / corners));
        return center;
    }

    public boolean isReleased() {
        return mReleased;
    }

    public void release() {
        mReleased = true;
    }

    @Override
    public String toString() {
        return "PageCamQuad{confidence=" + mConfidence + ", points=" + Arrays.toString(mPoints) + '}';
    }
}
