// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.pdf.FontSelector: splits text into chunks, each in the first added
// font that has its characters (OpenPDF's com.lowagie.text.pdf.FontSelector does the splitting).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import java.util.ArrayList;
import java.util.List;

public class FontSelector {
    private final com.lowagie.text.pdf.FontSelector selector = new com.lowagie.text.pdf.FontSelector();
    private final List<Font> fonts = new ArrayList<>();

    public void addFont(Font font) {
        fonts.add(font);
        selector.addFont(font.unwrap());
    }

    public Phrase process(String text) {
        Phrase phrase = new Phrase();
        for (Object element : selector.process(text)) {
            com.lowagie.text.Chunk chunk = (com.lowagie.text.Chunk) element;
            phrase.add(new Chunk(chunk.getContent(), fontOf(chunk.getFont())));
        }
        return phrase;
    }

    private Font fontOf(com.lowagie.text.Font chunkFont) {
        for (Font font : fonts) {
            if (font.getBaseFont().unwrap() == chunkFont.getBaseFont()) {
                return font;
            }
        }
        throw new IllegalStateException("chunk in a font that was not added: " + chunkFont);
    }
}
