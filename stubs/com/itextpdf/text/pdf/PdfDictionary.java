// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.pdf.PdfDictionary, a PDF dictionary, handed on to OpenPDF's
// com.lowagie.text.pdf.PdfDictionary.
package com.itextpdf.text.pdf;

public class PdfDictionary extends PdfObject {
    final com.lowagie.text.pdf.PdfDictionary dictionary;

    PdfDictionary(com.lowagie.text.pdf.PdfDictionary dictionary) {
        this.dictionary = dictionary;
    }

    public PdfDictionary() {
        this(new com.lowagie.text.pdf.PdfDictionary());
    }

    public void put(PdfName key, PdfObject value) {
        dictionary.put(key.unwrap(), value.unwrap());
    }

    /** The reference under which this dictionary is stored in the file it was read from. */
    public PdfIndirectReference getIndRef() {
        com.lowagie.text.pdf.PdfIndirectReference ref = dictionary.getIndRef();
        return ref == null ? null : new PdfIndirectReference(ref);
    }

    @Override
    public com.lowagie.text.pdf.PdfDictionary unwrap() {
        return dictionary;
    }
}
