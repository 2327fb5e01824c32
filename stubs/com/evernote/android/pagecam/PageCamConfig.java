// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): the settings a session was opened with (its mode and the flag given
// with it).
package com.evernote.android.pagecam;

public final class PageCamConfig {

    public final PageCamMode mode;
    public final boolean flag;

    PageCamConfig(PageCamMode mode, boolean flag) {
        this.mode = mode;
        this.flag = flag;
    }
}
