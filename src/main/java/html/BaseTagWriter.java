package html;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

/**
 * Writes the HTML of a note's en-media elements: an img for an image, else an attachment block
 * (a link with the resource's title and description).
 */
public class BaseTagWriter {
    protected final ResourceProvider resourceProvider;
    protected final ResourceRenderer resourceRenderer;

    public BaseTagWriter(ResourceProvider resourceProvider, ResourceRenderer resourceRenderer) {
        this.resourceProvider = resourceProvider;
        this.resourceRenderer = resourceRenderer;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    /** Writes the element for the en-media with these attributes (in attributeOrder). */
    public void writeMediaTag(Writer output, List<String> attributeOrder, Map<String, String> attributes,
            Dimensions size) throws IOException {
        String hash = attributes.get("hash");
        String mime = attributes.get("type");
        String uri = hash == null ? null : resourceProvider.getResourceUri(hash, attributeOrder, size);
        if (mime != null && mime.startsWith("image/")) {
            output.write("<img");
            if (uri != null) {
                new HtmlAttributeWriter(output).writeAttribute("src", uri);
            }
            writeImageResourceTag(output, hash, attributeOrder, attributes, attributes.get("class"));
            output.write("/>");
            return;
        }
        String fileName = hash == null ? null : resourceProvider.getFileName(hash);
        HtmlAttributeWriter attrWriter = new HtmlAttributeWriter(output);
        output.write("<div");
        attrWriter.writeAttribute("class", "attachment " + resourceProvider.getAttachmentType(fileName));
        output.write("><a");
        if (uri != null) {
            attrWriter.writeAttribute("href", uri);
        }
        output.write('>');
        String[] text = resourceRenderer != null
                ? resourceRenderer.getTitleAndDescription(mime, fileName, attributes.get("alt"))
                : new String[]{fileName};
        output.write(HtmlAttributeWriter.escape(text[0]));
        output.write("</a>");
        if (text.length > 1) {
            output.write("<span class=\"attachment-desc\">");
            output.write(HtmlAttributeWriter.escape(text[1]));
            output.write("</span>");
        }
        output.write("</div>");
    }

    /** Writes the attributes of an image's img tag: its own, but for hash and type. */
    protected void writeImageResourceTag(Writer output, String hash, List<String> attributeOrder,
            Map<String, String> dynamicAttributes, String className) throws IOException {
        HtmlAttributeWriter attrWriter = new HtmlAttributeWriter(output);
        for (String name : attributeOrder) {
            if (!"hash".equals(name) && !"type".equals(name) && dynamicAttributes.containsKey(name)) {
                attrWriter.writeAttribute(name, dynamicAttributes.get(name));
            }
        }
    }
}
