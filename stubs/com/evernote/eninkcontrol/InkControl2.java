// Stand-in for the ink control's InkControl2 (com.evernote.eninkcontrol): the listener of an ink control,
// told of its life and asked for layout facts by it.
package com.evernote.eninkcontrol;

public interface InkControl2 {

    enum CloseReason {
        /** Close and keep the drawing. */
        ReasonSave,
        /** Close and drop the changes. */
        ReasonDiscard,
        /** Closed as the page lost focus; the drawing is kept. */
        ReasonFocusLost
    }

    void requestToCloseControl(InkControl controls, long inkOffset, String jsPageName, CloseReason reason);

    void onInkClosing();

    /** Fills offsets[0], offsets[1] with the x, y offset of the ink page; returns the scroll offset. */
    int getInkOffset(int[] offsets);

    void onInkControlException(InkException e);

    void onInkControlInstantiated(InkControl inkControl);

    void onInkControlRefresh();

    /** Pixels to add to the page view's height (actual height or wanted height). */
    int getInkHeightAdjustment(int height, boolean isActualHeight);

    /** While true the page takes no drawing input. */
    boolean isInkBlocking();
}
