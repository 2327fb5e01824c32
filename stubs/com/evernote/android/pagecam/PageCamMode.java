// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): the modes a session is opened in, AUTO (page detection in camera
// frames and gallery images) and TRANSFORM (re-encoding, rotating and flipping an image).
package com.evernote.android.pagecam;

public enum PageCamMode {
    AUTO,
    TRANSFORM
}
