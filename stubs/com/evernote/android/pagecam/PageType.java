// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): the kind of page an analysis finds in an image. With no engine to
// classify pages, every image is a PHOTO; title() is the name the media processor stores with an item.
package com.evernote.android.pagecam;

public enum PageType {
    PHOTO;

    public String title() {
        return name();
    }
}
