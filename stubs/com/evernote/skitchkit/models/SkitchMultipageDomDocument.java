// Stand-in for skitchkit's SkitchMultipageDomDocument (com.evernote.skitchkit.models): the markup of a
// multi-page document (PDF), one SkitchDomDocument a page.
package com.evernote.skitchkit.models;

import java.util.ArrayList;
import java.util.List;

public class SkitchMultipageDomDocument {

    private final List<SkitchDomDocument> pages;

    public SkitchMultipageDomDocument(List<SkitchDomDocument> pages) {
        this.pages = new ArrayList<>(pages);
    }

    public int getNumberOfPages() {
        return pages.size();
    }

    /** The page at the index, or null when there is none. */
    public SkitchDomDocument getPage(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }
}
