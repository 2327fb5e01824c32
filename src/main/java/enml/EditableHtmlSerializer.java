package enml;

import html.HtmlAttributeWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * The HtmlSerializer of the HTML editor: the note's div is editable (when the context says so),
 * carries the hint shown while it is empty, and a note with no text or media gets the empty text.
 */
public class EditableHtmlSerializer extends HtmlSerializer {

    private final String emptyNoteText;
    private final String placeholder;

    public EditableHtmlSerializer(String emptyNoteText, String placeholder) {
        this.emptyNoteText = emptyNoteText;
        this.placeholder = placeholder;
    }

    @Override
    protected void writeNoteStart(HtmlContext context, Writer out, Map<String, String> attributes) throws IOException {
        out.write("<div id=\"en-note\"");
        HtmlAttributeWriter attrWriter = new HtmlAttributeWriter(out);
        if (attributes.containsKey("style")) {
            attrWriter.writeAttribute("style", attributes.get("style"));
        }
        if (context.isEditable()) {
            attrWriter.writeAttribute("contenteditable", "true");
        }
        if (placeholder != null) {
            attrWriter.writeAttribute("data-placeholder", placeholder);
        }
        out.write('>');
    }

    @Override
    protected void writeNoteEnd(HtmlContext context, Writer out) throws IOException {
        if (!hasContent && emptyNoteText != null) {
            out.write("<div class=\"empty-note\">");
            out.write(HtmlAttributeWriter.escape(emptyNoteText));
            out.write("</div>");
        }
        out.write("</div>");
    }
}
