package enml;

import html.BaseTagWriter;
import html.Dimensions;
import html.ResourceProvider;

/** What HtmlSerializer writes a note's resources with: the provider, the tag writer and the size to show images at. */
public class HtmlContext {
    protected final ResourceProvider resourceProvider;
    protected final BaseTagWriter tagWriter;
    protected final Dimensions size;

    public HtmlContext(ResourceProvider resourceProvider, BaseTagWriter tagWriter, Dimensions size) {
        this.resourceProvider = resourceProvider;
        this.tagWriter = tagWriter;
        this.size = size;
    }

    public BaseTagWriter getTagWriter() {
        return tagWriter;
    }

    public Dimensions getSize() {
        return size;
    }

    /** The note's HTML is edited in place (contenteditable). */
    public boolean isEditable() {
        return false;
    }
}
