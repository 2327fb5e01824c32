// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.Chunk, a run of text in one font.
package com.itextpdf.text;

public class Chunk {
    private final String content;
    private final Font font;

    public Chunk(String content, Font font) {
        this.content = content;
        this.font = font;
    }

    public String getContent() {
        return content;
    }

    public Font getFont() {
        return font;
    }
}
