// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.pdf.PdfObject, any PDF object, handed on to OpenPDF's
// com.lowagie.text.pdf.PdfObject.
package com.itextpdf.text.pdf;

public abstract class PdfObject {
    public static final int NAME = com.lowagie.text.pdf.PdfObject.NAME;
    public static final int DICTIONARY = com.lowagie.text.pdf.PdfObject.DICTIONARY;

    /** The OpenPDF object behind this one. */
    public abstract com.lowagie.text.pdf.PdfObject unwrap();

    @Override
    public String toString() {
        return unwrap().toString();
    }
}
