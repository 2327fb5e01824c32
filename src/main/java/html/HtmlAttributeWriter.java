package html;

import java.io.IOException;
import java.io.Writer;

/** Writes HTML attributes, each as ` name="value"` with the value escaped. */
public class HtmlAttributeWriter {
    private final Writer output;

    public HtmlAttributeWriter(Writer output) {
        this.output = output;
    }

    public void writeAttribute(String name, String value) throws IOException {
        output.write(' ');
        output.write(name);
        output.write("=\"");
        output.write(escape(value));
        output.write('"');
    }

    /** Text made safe for HTML attribute values and element content. */
    public static String escape(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
