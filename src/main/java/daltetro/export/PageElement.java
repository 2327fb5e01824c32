package daltetro.export;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;

/** One markup element to put on the PDF: a node of a page's drawing, with that page's drawing (its frame). */
public class PageElement {

    private final SkitchDomDocument page;
    private final SkitchDomNode node;

    public PageElement(SkitchDomDocument page, SkitchDomNode node) {
        this.page = page;
        this.node = node;
    }

    /** The drawing (markup of one page) the node belongs to. */
    public SkitchDomDocument getPage() {
        return page;
    }

    public SkitchDomNode getNode() {
        return node;
    }
}
