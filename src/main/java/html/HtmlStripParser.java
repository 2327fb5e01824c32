package html;

import android.text.Html;

import java.io.IOException;
import java.io.Reader;
import java.util.regex.Pattern;

/**
 * Reads an HTML page and returns its visible text: scripts, styles, comments and tags are dropped,
 * entities decoded and runs of white space folded to one space. An empty result means the page
 * shows no text.
 */
public class HtmlStripParser {

    private static final Pattern HIDDEN = Pattern.compile(
            "<(script|style|noscript|head)\\b[^>]*>.*?</\\1\\s*>|<!--.*?-->",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern TAG = Pattern.compile("<[^>]*>", Pattern.DOTALL);
    private static final Pattern SPACE = Pattern.compile("[\\s\\u00a0]+");

    public String parse(Reader in) throws IOException {
        StringBuilder html = new StringBuilder();
        char[] buffer = new char[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            html.append(buffer, 0, read);
        }
        String text = HIDDEN.matcher(html).replaceAll(" ");
        text = TAG.matcher(text).replaceAll(" ");
        if (text.indexOf('&') >= 0) {
            text = Html.fromHtml(text.replace("<", "&lt;"), Html.FROM_HTML_MODE_LEGACY).toString();
        }
        return SPACE.matcher(text).replaceAll(" ").trim();
    }
}
