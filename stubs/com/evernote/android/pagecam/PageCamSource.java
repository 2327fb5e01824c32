// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): which form of a session's image to read back: the engine's
// default output, JPEG or PNG bytes, or RAW (RGBA pixels).
package com.evernote.android.pagecam;

public enum PageCamSource {
    DEFAULT,
    JPEG,
    RAW,
    PNG
}
