// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.pdf.PdfReader, reads an existing PDF, handed on to OpenPDF's
// com.lowagie.text.pdf.PdfReader.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;
import java.io.IOException;
import java.io.InputStream;

public class PdfReader {
    final com.lowagie.text.pdf.PdfReader reader;

    public PdfReader(InputStream is, byte[] ownerPassword) throws IOException {
        reader = new com.lowagie.text.pdf.PdfReader(is, ownerPassword);
    }

    public Rectangle getPageSize(int index) {
        return new Rectangle(reader.getPageSize(index));
    }

    public int getNumberOfPages() {
        return reader.getNumberOfPages();
    }
    public int getPageRotation(int index) {
        return reader.getPageRotation(index);
    }

    public PdfDictionary getCatalog() {
        return new PdfDictionary(reader.getCatalog());
    }

    public int getFileLength() {
        return reader.getFileLength();
    }
}
