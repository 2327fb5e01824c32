package html;

/** The text shown for an attachment that is not shown inline. */
public interface ResourceRenderer {

    /** The title and, when the MIME type is known, a description of the attachment. */
    String[] getTitleAndDescription(String mime, String filename, String alternate);
}
