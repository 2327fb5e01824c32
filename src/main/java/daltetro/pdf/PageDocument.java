/*
 * Pairs a page index with the multipage document it belongs to. Both values are fixed at
 * construction and only read back afterwards.
 */
package daltetro.pdf;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

public class PageDocument {
    private int pageIndex;
    private SkitchMultipageDomDocument document;

    public PageDocument(int pageIndex, SkitchMultipageDomDocument document) {
        this.pageIndex = pageIndex;
        this.document = document;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public SkitchMultipageDomDocument getDocument() {
        return document;
    }
}
