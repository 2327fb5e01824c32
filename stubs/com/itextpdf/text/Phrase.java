// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.Phrase, a list of chunks.
package com.itextpdf.text;

import java.util.ArrayList;
import java.util.List;

public class Phrase extends ArrayList<Chunk> {
    public List<Chunk> getChunks() {
        return new ArrayList<>(this);
    }
}
