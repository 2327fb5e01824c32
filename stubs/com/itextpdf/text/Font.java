// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.Font, a font at a size, handed on to OpenPDF's com.lowagie.text.Font.
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font {
    private final BaseFont baseFont;
    private final com.lowagie.text.Font font;

    public Font(BaseFont baseFont) {
        this.baseFont = baseFont;
        this.font = new com.lowagie.text.Font(baseFont.unwrap());
    }

    public BaseFont getBaseFont() {
        return baseFont;
    }

    /** The OpenPDF font behind this one. */
    public com.lowagie.text.Font unwrap() {
        return font;
    }
}
