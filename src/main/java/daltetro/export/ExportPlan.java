package daltetro.export;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What an export puts on the PDF: the markup elements of all pages and the multi-page markup they come from. The
 * elements of each page are handed out as that page's drawing ({@link #getPageDrawing}), numbered as the PDF's pages.
 */
public class ExportPlan {

    private List<PageElement> elements = Collections.emptyList();
    private SkitchMultipageDomDocument document;

    public void setElements(List<PageElement> elements) {
        this.elements = elements == null ? Collections.<PageElement>emptyList() : elements;
    }

    public List<PageElement> getElements() {
        return elements;
    }

    public void setDocument(SkitchMultipageDomDocument document) {
        this.document = document;
    }

    public SkitchMultipageDomDocument getDocument() {
        return document;
    }

    public int getPageCount() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    /**
     * The planned elements of page index (0-based) as a drawing with the page's frame, or null when the page has
     * none to draw.
     */
    public SkitchDomDocument getPageDrawing(int index) {
        SkitchDomDocument page = document == null ? null : document.getPage(index);
        if (page == null) {
            return null;
        }
        List<SkitchDomNode> nodes = new ArrayList<>();
        for (PageElement element : elements) {
            if (element.getPage() == page) {
                nodes.add(element.getNode());
            }
        }
        return nodes.isEmpty() ? null : new SkitchDomDocument(page.getFrame(), nodes);
    }
}
