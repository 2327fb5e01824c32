package enml;

import com.evernote.Evernote;
import com.evernote.android.edam.AttachmentIconResolver;
import com.evernote.android.edam.ImageResourceTagWriter;

import html.Dimensions;
import html.ResourceProvider;

/**
 * The HtmlContext of the HTML editor: images go through ImageResourceTagWriter at the thumbnail
 * size, other attachments get their icon resolver's title and description.
 */
public class EditableHtmlContext extends HtmlContext {
    private final boolean editable;

    public EditableHtmlContext(boolean editable, Dimensions thumbnailSize, ResourceProvider resourceProvider) {
        super(resourceProvider, new ImageResourceTagWriter(resourceProvider,
                new AttachmentIconResolver(Evernote.getAppContext()), thumbnailSize), thumbnailSize);
        this.editable = editable;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }
}
