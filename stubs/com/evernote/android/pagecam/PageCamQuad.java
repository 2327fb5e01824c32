// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): a page outline found in a frame, with the engine's confidence in
// it (0 = nothing found). The engine's quads hold native memory, freed by release(); this one holds
// none, so release() only marks it released.
package com.evernote.android.pagecam;

public final class PageCamQuad {

    private final int mConfidence;
    private boolean mReleased;

    private PageCamQuad(int confidence) {
        mConfidence = confidence;
    }

    /** A quad for a frame in which no page was found. */
    public static PageCamQuad createEmpty() {
        return new PageCamQuad(0);
    }

    public int confidence() {
        return mConfidence;
    }

    public void release() {
        mReleased = true;
    }
}
