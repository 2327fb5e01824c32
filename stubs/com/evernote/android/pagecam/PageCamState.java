// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): the detection state reported with a frame's quad. With no engine
// on the device, a frame is only ever SEARCHING.
package com.evernote.android.pagecam;

public enum PageCamState {
    SEARCHING
}
