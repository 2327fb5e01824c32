// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.Document, handed on to OpenPDF's com.lowagie.text.Document.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
}
