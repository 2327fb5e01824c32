// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.pdf.PdfName, a PDF name, handed on to OpenPDF's
// com.lowagie.text.pdf.PdfName.
package com.itextpdf.text.pdf;

public class PdfName extends PdfObject {
    public static final PdfName TYPE = new PdfName(com.lowagie.text.pdf.PdfName.TYPE);
    /** Stroking opacity. */
    public static final PdfName CA = new PdfName(com.lowagie.text.pdf.PdfName.CA);
    /** Non-stroking (fill) opacity. */
    public static final PdfName ca = new PdfName(com.lowagie.text.pdf.PdfName.ca);

    final com.lowagie.text.pdf.PdfName name;

    private PdfName(com.lowagie.text.pdf.PdfName name) {
        this.name = name;
    }

    public PdfName(String name, boolean lengthCheck) {
        this(new com.lowagie.text.pdf.PdfName(name, lengthCheck));
    }

    @Override
    public com.lowagie.text.pdf.PdfName unwrap() {
        return name;
    }
}
