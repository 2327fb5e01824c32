// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): what a session reports for a camera frame: the detection state, the
// page outline found and the frame's rotation in degrees. EMPTY is the result for a frame that could
// not be processed.
package com.evernote.android.pagecam;

public final class PageCamResult {

    public static final PageCamResult EMPTY = new PageCamResult(PageCamState.SEARCHING, PageCamQuad.createEmpty(), 0);

    private final PageCamState mState;
    private final PageCamQuad mQuad;
    private final int mRotation;

    PageCamResult(PageCamState state, PageCamQuad quad, int rotation) {
        mState = state;
        mQuad = quad;
        mRotation = rotation;
    }

    public PageCamState state() {
        return mState;
    }

    public PageCamQuad quad() {
        return mQuad;
    }

    public int rotation() {
        return mRotation;
    }
}
