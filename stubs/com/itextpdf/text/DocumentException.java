// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.DocumentException: a failure in building the document.
package com.itextpdf.text;

public class DocumentException extends Exception {
    public DocumentException(Exception cause) {
        super(cause);
    }
}
