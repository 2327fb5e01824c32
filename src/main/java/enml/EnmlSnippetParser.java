package enml;

import com.evernote.android.edam.EdamEncoder;
import com.evernote.streams.StreamTextReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and rewrites note content (ENML) as text: the resource hashes it references, its plain
 * text for snippets, and the edits the draft makes to it (adding or swapping an en-media,
 * checking to-dos, replacing a block). The markup it does not touch is copied as it stands.
 */
public class EnmlSnippetParser {

    private static final Pattern EN_MEDIA = Pattern.compile("<en-media\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern EN_TODO = Pattern.compile("<en-todo\\b[^>]*?(/?)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HASH_ATTR = Pattern.compile("\\bhash\\s*=\\s*([\"'])([^\"']*)\\1", Pattern.CASE_INSENSITIVE);
    private static final Pattern TYPE_ATTR = Pattern.compile("\\btype\\s*=\\s*([\"'])([^\"']*)\\1", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHECKED_ATTR = Pattern.compile("\\s*\\bchecked\\s*=\\s*([\"'])[^\"']*\\1", Pattern.CASE_INSENSITIVE);
    /** A resource named in the JSON a mind map keeps in its content: "hash":"<hex>". */
    private static final Pattern JSON_HASH = Pattern.compile("(?:\"|&quot;)hash(?:\"|&quot;)\\s*:\\s*(?:\"|&quot;)([0-9a-fA-F]{32})(?:\"|&quot;)");
    private static final Pattern EN_NOTE_START = Pattern.compile("<en-note\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern EN_NOTE_END = Pattern.compile("</en-note\\s*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][\\w:-]*)[^>]*?(/?)>|<!--.*?-->|<\\?.*?\\?>|<!DOCTYPE[^>]*>",
            Pattern.DOTALL);
    private static final Set<String> BLOCK_TAGS = new java.util.HashSet<>(java.util.Arrays.asList(
            "div", "p", "br", "li", "tr", "td", "th", "h1", "h2", "h3", "h4", "h5", "h6", "blockquote", "pre",
            "hr", "table", "ul", "ol", "en-todo", "en-media"));

    /** What the editability check found: the tag (or reason) that blocks editing, and its kind. */
    public static class ParseResult {
        public String source;
        public Integer sourceType;
    }

    /** A resource to reference from the content: its MD5 hash and MIME type. */
    public static class ResourceRef {
        public final byte[] hash;
        public final String mimeType;

        public ResourceRef(byte[] hash, String mimeType) {
            this.hash = hash;
            this.mimeType = mimeType;
        }
    }

    /** The hex hashes of the resources the content's en-media elements reference, each once, in order. */
    public List<String> parse(Reader in) throws IOException {
        String enml = new StreamTextReader().readAll(in).toString();
        Set<String> hashes = new LinkedHashSet<>();
        collectMediaHashes(enml, hashes);
        return new ArrayList<>(hashes);
    }

    /**
     * As parse, and also the resources named in the JSON a mind map keeps in its content.
     */
    public List<String> parseExtended(Reader in) throws IOException {
        String enml = new StreamTextReader().readAll(in).toString();
        Set<String> hashes = new LinkedHashSet<>();
        collectMediaHashes(enml, hashes);
        Matcher m = JSON_HASH.matcher(enml);
        while (m.find()) {
            hashes.add(m.group(1).toLowerCase(Locale.US));
        }
        return new ArrayList<>(hashes);
    }

    /**
     * The plain text of the content, at most maxLength characters: markup dropped, entities
     * decoded, each block boundary and run of white space made one space. Encrypted text is left out.
     */
    public String extractSnippet(Reader in, int maxLength) throws IOException {
        String enml = new StreamTextReader().readAll(in).toString();
        Matcher start = EN_NOTE_START.matcher(enml);
        int from = start.find() ? start.end() : 0;
        StringBuilder text = new StringBuilder();
        Matcher tag = TAG.matcher(enml);
        int pos = from;
        boolean inCrypt = false;
        boolean lastSpace = false;
        while (pos < enml.length() && text.length() < maxLength) {
            boolean found = tag.find(pos);
            int end = found ? tag.start() : enml.length();
            if (!inCrypt) {
                String chunk = unescape(enml.substring(pos, end));
                for (int i = 0; i < chunk.length() && text.length() < maxLength; i++) {
                    char c = chunk.charAt(i);
                    if (Character.isWhitespace(c) || c == '\u00a0') {
                        if (!lastSpace) {
                            text.append(' ');
                            lastSpace = true;
                        }
                    } else {
                        text.append(c);
                        lastSpace = false;
                    }
                }
            }
            if (!found) {
                break;
            }
            String name = tag.group(2);
            if (name != null) {
                name = name.toLowerCase(Locale.US);
                if ("en-crypt".equals(name)) {
                    inCrypt = tag.group(1).isEmpty() && tag.group(3).isEmpty();
                } else if (BLOCK_TAGS.contains(name) && text.length() > 0 && !lastSpace
                        && text.length() < maxLength) {
                    text.append(' ');
                    lastSpace = true;
                }
            }
            pos = tag.end();
        }
        return text.toString();
    }

    /** Copies the content and adds an en-media for the resource at its end. */
    public void appendResourceToEnml(Reader in, Writer out, ResourceRef resource) throws IOException {
        String enml = new StreamTextReader().readAll(in).toString();
        String media = "<en-media type=\"" + escapeText(resource.mimeType, false) + "\" hash=\""
                + EdamEncoder.bytesToHex(resource.hash) + "\"/>";
        Matcher end = EN_NOTE_END.matcher(enml);
        int at = -1;
        while (end.find()) {
            at = end.start();
        }
        if (at < 0) {
            throw new IOException("no en-note end in the content");
        }
        out.write(enml, 0, at);
        out.write(media);
        out.write(enml, at, enml.length() - at);
    }

    /** Copies the content with each en-media of the hash oldHash pointed at the resource. */
    public void replaceResourceInEnml(Reader in, Writer out, String oldHash, ResourceRef resource) throws IOException {
        String enml = new StreamTextReader().readAll(in).toString();
        String newHash = EdamEncoder.bytesToHex(resource.hash);
        Matcher m = EN_MEDIA.matcher(enml);
        StringBuffer sb = new StringBuffer(enml.length());
        while (m.find()) {
            String media = m.group();
            Matcher hash = HASH_ATTR.matcher(media);
            if (hash.find() && hash.group(2).equalsIgnoreCase(oldHash)) {
                media = media.substring(0, hash.start(2)) + newHash + media.substring(hash.end(2));
                if (resource.mimeType != null) {
                    Matcher type = TYPE_ATTR.matcher(media);
                    if (type.find()) {
                        media = media.substring(0, type.start(2)) + escapeText(resource.mimeType, false)
                                + media.substring(type.end(2));
                    }
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(media));
        }
        m.appendTail(sb);
        out.write(sb.toString());
    }

    /**
     * Copies the content with the block at index (the index-th element directly below en-note)
     * replaced by the ENML pieces of textList, in their order.
     */
    public void saveComplexRichText(int index, String[] textList, Writer out, Reader in) throws IOException {
        String enml = new StreamTextReader().readAll(in).toString();
        Matcher start = EN_NOTE_START.matcher(enml);
        if (!start.find()) {
            throw new IOException("no en-note in the content");
        }
        Matcher tag = TAG.matcher(enml);
        int pos = start.end();
        int depth = 0;
        int child = -1;
        int blockStart = -1;
        int blockEnd = -1;
        while (tag.find(pos)) {
            pos = tag.end();
            String name = tag.group(2);
            if (name == null) {
                continue;
            }
            boolean closing = !tag.group(1).isEmpty();
            boolean selfClosing = !tag.group(3).isEmpty();
            if (closing) {
                if (depth == 0) {
                    break;          // </en-note>
                }
                depth--;
                if (depth == 0 && child == index) {
                    blockEnd = tag.end();
                    break;
                }
            } else {
                if (depth == 0) {
                    child++;
                    if (child == index) {
                        blockStart = tag.start();
                        if (selfClosing) {
                            blockEnd = tag.end();
                            break;
                        }
                    }
                }
                if (!selfClosing) {
                    depth++;
                }
            }
        }
        StringBuilder pieces = new StringBuilder();
        if (textList != null) {
            for (String text : textList) {
                if (text != null) {
                    pieces.append(text);
                }
            }
        }
        if (blockStart < 0 || blockEnd < 0) {
            // No such block: the pieces go at the end of the note.
            Matcher end = EN_NOTE_END.matcher(enml);
            int at = -1;
            while (end.find()) {
                at = end.start();
            }
            if (at < 0) {
                throw new IOException("no en-note end in the content");
            }
            blockStart = at;
            blockEnd = at;
        }
        out.write(enml, 0, blockStart);
        out.write(pieces.toString());
        out.write(enml, blockEnd, enml.length() - blockEnd);
    }

    /** Copies the content with the to-dos named in checked (by their order, from 0) set to its states. */
    public void replaceChecklists(Map<Integer, Boolean> checked, Writer out, Reader in) throws IOException {
        String enml = new StreamTextReader().readAll(in).toString();
        Matcher m = EN_TODO.matcher(enml);
        StringBuffer sb = new StringBuffer(enml.length());
        int n = 0;
        while (m.find()) {
            String todo = m.group();
            Boolean state = checked.get(n++);
            if (state != null) {
                String close = m.group(1).isEmpty() ? ">" : "/>";
                String head = todo.substring(0, todo.length() - close.length());
                head = CHECKED_ATTR.matcher(head).replaceAll("");
                todo = head + " checked=\"" + state + "\"" + close;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(todo));
        }
        m.appendTail(sb);
        out.write(sb.toString());
    }

    /** Text made safe for ENML markup; with multiline each line break becomes a br. */
    public static String escapeText(String text, boolean multiline) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\r':
                    if (!multiline) {
                        sb.append(c);
                    }
                    break;
                case '\n':
                    sb.append(multiline ? "<br/>" : "\n");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void collectMediaHashes(String enml, Set<String> hashes) {
        Matcher m = EN_MEDIA.matcher(enml);
        while (m.find()) {
            Matcher hash = HASH_ATTR.matcher(m.group());
            if (hash.find() && !hash.group(2).isEmpty()) {
                hashes.add(hash.group(2).toLowerCase(Locale.US));
            }
        }
    }

    private static String unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        return s.replace("&nbsp;", "\u00a0").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
