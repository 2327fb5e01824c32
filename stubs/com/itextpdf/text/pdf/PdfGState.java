// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.pdf.PdfGState, a graphics state (such as opacities), handed on to
// OpenPDF's com.lowagie.text.pdf.PdfGState.
package com.itextpdf.text.pdf;

public class PdfGState extends PdfDictionary {
    public PdfGState() {
        super(new com.lowagie.text.pdf.PdfGState());
    }

    @Override
    public com.lowagie.text.pdf.PdfGState unwrap() {
        return (com.lowagie.text.pdf.PdfGState) dictionary;
    }
}
