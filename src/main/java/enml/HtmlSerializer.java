package enml;

import html.HtmlAttributeWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Writes a note's content (ENML) as the HTML of a page body: en-note becomes the note's div,
 * en-media an image or attachment block (through the context's tag writer), en-todo a checkbox,
 * en-crypt a span holding the encrypted text; other elements and text are copied.
 */
public class HtmlSerializer {

    private static final String[] VOID_TAGS = {"br", "hr", "img", "col", "input"};

    public HtmlOptions options = new HtmlOptions();
    private final XmlParserFactory parserFactory = new XmlParserFactory();
    /** Text or media was written inside en-note. */
    protected boolean hasContent;

    public void serialize(HtmlContext context, Writer out, Reader in) throws IOException, XmlPullParserException {
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(in);
        parser.defineEntityReplacementText("nbsp", "\u00a0");
        hasContent = false;
        boolean inNote = false;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName().toLowerCase(Locale.US);
                List<String> order = new ArrayList<>();
                Map<String, String> attributes = new HashMap<>();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    order.add(parser.getAttributeName(i));
                    attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                if ("en-note".equals(name)) {
                    inNote = true;
                    writeNoteStart(context, out, attributes);
                } else if (!inNote) {
                    // nothing outside en-note is shown
                } else if ("en-media".equals(name)) {
                    hasContent = true;
                    context.getTagWriter().writeMediaTag(out, order, attributes, context.getSize());
                } else if ("en-todo".equals(name)) {
                    out.write("<input type=\"checkbox\"");
                    if ("true".equalsIgnoreCase(attributes.get("checked"))) {
                        out.write(" checked=\"checked\"");
                    }
                    if (!options.checkboxesEnabled) {
                        out.write(" disabled=\"disabled\"");
                    }
                    out.write("/>");
                } else {
                    boolean crypt = "en-crypt".equals(name);
                    out.write('<');
                    out.write(crypt ? "span" : name);
                    HtmlAttributeWriter attrWriter = new HtmlAttributeWriter(out);
                    if (crypt) {
                        attrWriter.writeAttribute("class", "en-crypt");
                    }
                    for (String attr : order) {
                        attrWriter.writeAttribute(crypt ? "data-" + attr : attr, attributes.get(attr));
                    }
                    out.write(isVoid(name) ? "/>" : ">");
                }
            } else if (event == XmlPullParser.END_TAG && inNote) {
                String name = parser.getName().toLowerCase(Locale.US);
                if ("en-note".equals(name)) {
                    writeNoteEnd(context, out);
                    inNote = false;
                } else if (!"en-media".equals(name) && !"en-todo".equals(name) && !isVoid(name)) {
                    out.write("</");
                    out.write("en-crypt".equals(name) ? "span" : name);
                    out.write('>');
                }
            } else if (event == XmlPullParser.TEXT && inNote) {
                String text = parser.getText();
                if (text.trim().length() > 0) {
                    hasContent = true;
                }
                out.write(HtmlAttributeWriter.escape(text));
            }
            event = parser.next();
        }
    }

    /** Opens the note's div, with the en-note's style. */
    protected void writeNoteStart(HtmlContext context, Writer out, Map<String, String> attributes) throws IOException {
        out.write("<div id=\"en-note\"");
        if (attributes.containsKey("style")) {
            new HtmlAttributeWriter(out).writeAttribute("style", attributes.get("style"));
        }
        out.write('>');
    }

    protected void writeNoteEnd(HtmlContext context, Writer out) throws IOException {
        out.write("</div>");
    }

    private static boolean isVoid(String name) {
        for (String tag : VOID_TAGS) {
            if (tag.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
