// Stand-in for the camera library's QuadTransformer (com.evernote.android.camera, the maker's camera
// library): maps a page outline found in a preview frame onto the view that shows the preview. The
// camera's preview reports the frame size, the frame's rotation against the view and the view's size
// (setPreview); until it has, or after clear(), no quad can be mapped. This build runs no preview,
// so nothing reports them.
package com.evernote.android.camera;

import com.evernote.android.pagecam.PageCamQuad;

public final class QuadTransformer {

    private static final QuadTransformer INSTANCE = new QuadTransformer();

    private int mFrameWidth;
    private int mFrameHeight;
    private int mRotation;
    private int mViewWidth;
    private int mViewHeight;

    public static QuadTransformer getInstance() {
        return INSTANCE;
    }

    private QuadTransformer() {
    }

    /**
     * @param frameWidth  the preview frame's width in pixels
     * @param frameHeight the preview frame's height in pixels
     * @param rotation    how far (0, 90, 180 or 270 degrees clockwise) the frame is turned to show upright in the view
     * @param viewWidth   the preview view's width in pixels
     * @param viewHeight  the preview view's height in pixels
     */
    public synchronized void setPreview(int frameWidth, int frameHeight, int rotation, int viewWidth, int viewHeight) {
        mFrameWidth = frameWidth;
        mFrameHeight = frameHeight;
        mRotation = ((rotation % 360) + 360) % 360;
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
    }

    public synchronized void clear() {
        setPreview(0, 0, 0, 0, 0);
    }

    /**
     * Maps the quad's corners from frame pixels to view pixels, in place: each corner is turned by the rotation,
     * then scaled so that the turned frame fills the view (center crop, as the preview is shown).
     *
     * @return false if no preview was reported or the quad has no corners (the quad is left as it was)
     */
    public synchronized boolean transform(PageCamQuad quad) {
        float[] points = quad.getPoints();
        if (points.length == 0 || mFrameWidth <= 0 || mFrameHeight <= 0 || mViewWidth <= 0 || mViewHeight <= 0) {
            return false;
        }
        boolean swap = mRotation == 90 || mRotation == 270;
        float turnedWidth = swap ? mFrameHeight : mFrameWidth;
        float turnedHeight = swap ? mFrameWidth : mFrameHeight;
        float scale = Math.max(mViewWidth / turnedWidth, mViewHeight / turnedHeight);
        float offsetX = (mViewWidth - turnedWidth * scale) / 2f;
        float offsetY = (mViewHeight - turnedHeight * scale) / 2f;

        for (int i = 0; i < points.length; i += 2) {
            float x = points[i];
            float y = points[i + 1];
            float tx;
            float ty;
            switch (mRotation) {
                case 90:
                    tx = mFrameHeight - y;
                    ty = x;
                    break;
                case 180:
                    tx = mFrameWidth - x;
                    ty = mFrameHeight - y;
                    break;
                case 270:
                    tx = y;
                    ty = mFrameWidth - x;
                    break;
                default:
                    tx = x;
                    ty = y;
                    break;
            }
            points[i] = tx * scale + offsetX;
            points[i + 1] = ty * scale + offsetY;
        }
        quad.setPoints(points);
        return true;
    }
}
