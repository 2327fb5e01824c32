package com.evernote.android.edam.note.repair;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns broken HTML (unclosed or misnested tags, stray end tags) into markup an XML pull parser
 * reads. The input is read as UTF-8 and the repaired markup written as UTF-8; what the repair does
 * is chosen by {@link Options}.
 */
public final class HtmlRepairer {

    /** What a repair does. */
    public static final class Options {
        /** Keep only the elements and attributes ENML knows: other elements give way to their content. */
        public boolean strictMode = true;
        /** Read the input as HTML, which moves misnested tags into a valid tree; else as XML, in the order given. */
        public boolean fixNesting = true;
        /** Write every element closed (XML syntax, empty elements as &lt;br/&gt;); else as HTML. */
        public boolean closeTags = true;
    }

    private HtmlRepairer() {
    }

    /** Reads all of {@code in}, repairs it as {@code options} say and writes the result to {@code out}. */
    public static void repair(InputStream in, OutputStream out, Options options) throws IOException {
        if (options == null) {
            options = new Options();
        }
        String html = new String(readAll(in), StandardCharsets.UTF_8);
        out.write(repair(html, options).getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The repaired form of {@code html}. */
    public static String repair(String html, Options options) {
        Parser parser = options.fixNesting ? Parser.htmlParser() : Parser.xmlParser();
        Document document = Jsoup.parseBodyFragment("", "");
        List<Node> nodes = parser.parseFragmentInput(html, document.body(), "");
        Element root = document.body();
        root.empty();
        for (Node node : nodes) {
            root.appendChild(node);
        }
        if (options.strictMode) {
            keepEnml(root);
        }
        Document.OutputSettings settings = document.outputSettings();
        settings.prettyPrint(false);
        settings.charset(StandardCharsets.UTF_8);
        settings.escapeMode(options.closeTags ? Entities.EscapeMode.xhtml : Entities.EscapeMode.base);
        settings.syntax(options.closeTags ? Document.OutputSettings.Syntax.xml : Document.OutputSettings.Syntax.html);
        return root.html();
    }

    /** Drops what ENML does not know below {@code parent}: unknown elements are replaced by their children. */
    private static void keepEnml(Element parent) {
        for (Element child : new ArrayList<>(parent.children())) {
            keepEnml(child);
            String tag = child.tagName();
            if (!NoteRepairUtils.isValidTag(tag)) {
                for (Node node : new ArrayList<>(child.childNodes())) {
                    if (node instanceof DataNode) {
                        node.replaceWith(new TextNode(((DataNode) node).getWholeData()));
                    }
                }
                child.unwrap();
                continue;
            }
            for (Attribute attribute : new ArrayList<>(child.attributes().asList())) {
                if (!NoteRepairUtils.isAllowedAttr(tag, attribute.getKey())) {
                    child.removeAttr(attribute.getKey());
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
