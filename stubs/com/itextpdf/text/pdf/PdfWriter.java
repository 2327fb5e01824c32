// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.pdf.PdfWriter, the writer under a stamper, handed on to OpenPDF's
// com.lowagie.text.pdf.PdfWriter.
package com.itextpdf.text.pdf;

import java.io.IOException;

public class PdfWriter {
    private final com.lowagie.text.pdf.PdfWriter writer;

    PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
        this.writer = writer;
    }

    /** Reserves the number of a new object. */
    public PdfIndirectReference getPdfIndirectReference() {
        return new PdfIndirectReference(writer.getPdfIndirectReference());
    }

    /** Writes the object under the reserved number. */
    public void addToBody(PdfObject object, PdfIndirectReference ref) throws IOException {
        writer.addToBody(object.unwrap(), ref.unwrap());
    }
}
