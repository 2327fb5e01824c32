// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.pdf.PdfStamper, adds content to an existing PDF, handed on to OpenPDF's
// com.lowagie.text.pdf.PdfStamper.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;
import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper {
    private final PdfReader reader;
    private final com.lowagie.text.pdf.PdfStamper stamper;

    /** With append true, the additions are written as an incremental update after the original bytes. */
    public PdfStamper(PdfReader reader, OutputStream os, char pdfVersion, boolean append) throws DocumentException, IOException {
        this.reader = reader;
        try {
            stamper = new com.lowagie.text.pdf.PdfStamper(reader.reader, os, pdfVersion, append);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** The canvas drawn over the page's existing content. */
    public PdfContentByte getOverContent(int pageNum) {
        return new PdfContentByte(stamper.getOverContent(pageNum));
    }

    public void setRotateContents(boolean rotateContents) {
        stamper.setRotateContents(rotateContents);
    }

    public PdfReader getReader() {
        return reader;
    }

    public PdfWriter getWriter() {
        return new PdfWriter(stamper.getWriter());
    }

    public void close() throws DocumentException, IOException {
        try {
            stamper.close();
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
