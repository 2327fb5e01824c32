// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.pdf.BaseFont, a font program, handed on to OpenPDF's
// com.lowagie.text.pdf.BaseFont.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;
import java.io.IOException;

public class BaseFont {
    public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;

    private final com.lowagie.text.pdf.BaseFont font;

    private BaseFont(com.lowagie.text.pdf.BaseFont font) {
        this.font = font;
    }

    public static BaseFont createFont(String name, String encoding, boolean embedded) throws DocumentException, IOException {
        try {
            return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** A font from the bytes of its file (ttfAfm), cached under name. */
    public static BaseFont createFont(String name, String encoding, boolean embedded, boolean cached, byte[] ttfAfm,
                                      byte[] pfb, boolean noThrow) throws DocumentException, IOException {
        try {
            return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded, cached, ttfAfm, pfb, noThrow));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** The width of the text in thousandths of the font size. */
    public int getWidth(String text) {
        return font.getWidth(text);
    }

    /** The width of the text in points at the given size. */
    public float getWidthPoint(String text, float fontSize) {
        return font.getWidthPoint(text, fontSize);
    }

    /** The OpenPDF font behind this one. */
    public com.lowagie.text.pdf.BaseFont unwrap() {
        return font;
    }
}
