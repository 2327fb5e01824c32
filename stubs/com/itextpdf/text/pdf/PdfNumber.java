// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.pdf.PdfNumber, a PDF number, handed on to OpenPDF's
// com.lowagie.text.pdf.PdfNumber.
package com.itextpdf.text.pdf;

public class PdfNumber extends PdfObject {
    private final com.lowagie.text.pdf.PdfNumber number;

    public PdfNumber(double value) {
        number = new com.lowagie.text.pdf.PdfNumber(value);
    }

    public PdfNumber(long value) {
        number = new com.lowagie.text.pdf.PdfNumber(value);
    }

    @Override
    public com.lowagie.text.pdf.PdfNumber unwrap() {
        return number;
    }
}
