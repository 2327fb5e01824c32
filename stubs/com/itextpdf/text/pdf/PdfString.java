// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.pdf.PdfString, a PDF string of bytes, handed on to OpenPDF's
// com.lowagie.text.pdf.PdfString.
package com.itextpdf.text.pdf;

public class PdfString extends PdfObject {
    private final com.lowagie.text.pdf.PdfString string;

    public PdfString(byte[] bytes) {
        string = new com.lowagie.text.pdf.PdfString(bytes);
    }

    @Override
    public com.lowagie.text.pdf.PdfString unwrap() {
        return string;
    }
}
