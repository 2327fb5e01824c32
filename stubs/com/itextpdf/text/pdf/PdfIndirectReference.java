// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.pdf.PdfIndirectReference, a reference to a numbered PDF object,
// handed on to OpenPDF's com.lowagie.text.pdf.PdfIndirectReference.
package com.itextpdf.text.pdf;

public class PdfIndirectReference extends PdfObject {
    private final com.lowagie.text.pdf.PdfIndirectReference reference;

    PdfIndirectReference(com.lowagie.text.pdf.PdfIndirectReference reference) {
        this.reference = reference;
    }

    @Override
    public com.lowagie.text.pdf.PdfIndirectReference unwrap() {
        return reference;
    }
}
