// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): a page the engine looked at; info() tells its kind.
package com.evernote.android.pagecam;

public class PageCamPage {

    private final PageType mPageType;

    PageCamPage(PageType pageType) {
        mPageType = pageType;
    }

    public PageType info() {
        return mPageType;
    }
}
