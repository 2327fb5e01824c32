// Stand-in for skitchkit's SkitchDomLine (com.evernote.skitchkit.models): a drawn line, a vector shape.
package com.evernote.skitchkit.models;

public class SkitchDomLine extends SkitchDomVector {

    public SkitchDomLine(String path, SkitchDomColor strokeColor, SkitchDomColor fillColor, float lineWidth) {
        super(path, strokeColor, fillColor, lineWidth);
    }
}
