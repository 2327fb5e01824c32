package html;

import java.util.List;

/** What the HTML writer needs to know of a note's resources, by their hex hash. */
public interface ResourceProvider {

    /** The file name to show for the resource; null when unknown. */
    String getFileName(String hash);

    /** The CSS class that names the kind of attachment the file name is. */
    String getAttachmentType(String filename);

    /** The stored size of the resource; null when unknown. */
    Dimensions getDimensions(String hash);

    /** The URI the resource's content is loaded from; null when unknown. */
    String getResourceUri(String hash, List<String> attrOrder, Dimensions size);
}
