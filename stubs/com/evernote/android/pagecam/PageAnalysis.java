// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): the analysis of a session's image. Every image is classified as a
// PHOTO (no engine to tell documents apart); the details tell whether the image is a blank page, that is
// one whose pixels all lie within a narrow band of brightness.
package com.evernote.android.pagecam;

public final class PageAnalysis extends PageCamPage {

    /** Widest spread of brightness (0-255) among the pixels of a page that still counts as blank. */
    private static final int BLANK_PAGE_SPREAD = 16;

    private final Details mDetails;

    private PageAnalysis(Details details) {
        super(PageType.PHOTO);
        mDetails = details;
    }

    /** Analyses RGBA pixels (4 bytes a pixel). */
    static PageAnalysis of(byte[] rgba) {
        int min = 255;
        int max = 0;
        for (int i = 0; i + 2 < rgba.length; i += 4) {
            int luma = (299 * (rgba[i] & 0xFF) + 587 * (rgba[i + 1] & 0xFF) + 114 * (rgba[i + 2] & 0xFF)) / 1000;
            min = Math.min(min, luma);
            max = Math.max(max, luma);
        }
        return new PageAnalysis(new Details(rgba.length >= 4 && max - min <= BLANK_PAGE_SPREAD));
    }

    public PageType getPageType() {
        return info();
    }

    public Details getDetails() {
        return mDetails;
    }

    public static final class Details {

        private final boolean mBlankPage;

        private Details(boolean blankPage) {
            mBlankPage = blankPage;
        }

        /** The tile of the image the page was found in; the stand-in never splits an image, so always the first (0). */
        public int getTile() {
            return 0;
        }

        public boolean isBlankPage() {
            return mBlankPage;
        }
    }
}
