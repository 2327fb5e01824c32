// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): the highlighter ink colours the engine tells apart in a page,
// each with its ARGB value.
package com.evernote.android.pagecam;

public enum PageCamColor {
    ELEC_YELLOW(0xFFFFFF33),
    NEON_PINK(0xFFFF6EC7),
    ELEC_BLUE(0xFF7DF9FF),
    LIMEADE(0xFF6F9D02);

    private final int mValue;

    PageCamColor(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
