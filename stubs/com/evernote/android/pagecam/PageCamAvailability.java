// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): tells whether the engine can run on this device. The stand-in
// carries no native engine, so it always reports it unavailable and callers skip page detection.
package com.evernote.android.pagecam;

public final class PageCamAvailability {

    private PageCamAvailability() {
    }

    public static boolean isAvailable() {
        return false;
    }
}
