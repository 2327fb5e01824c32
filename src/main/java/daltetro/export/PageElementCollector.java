package daltetro.export;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;

import java.util.ArrayList;
import java.util.List;

/** Lists the markup elements of one page, in drawing order. */
public class PageElementCollector {

    private final SkitchDomDocument page;

    public PageElementCollector(SkitchDomDocument page) {
        this.page = page;
    }

    /** A new list (the caller may extend it) of the page's nodes; empty for a missing page. */
    public List<PageElement> collect() {
        List<PageElement> elements = new ArrayList<>();
        if (page == null || page.getNodes() == null) {
            return elements;
        }
        for (SkitchDomNode node : page.getNodes()) {
            if (node != null) {
                elements.add(new PageElement(page, node));
            }
        }
        return elements;
    }
}
