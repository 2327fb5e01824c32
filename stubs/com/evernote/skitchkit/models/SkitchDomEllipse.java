// Stand-in for skitchkit's SkitchDomEllipse (com.evernote.skitchkit.models): a drawn ellipse, a vector shape.
package com.evernote.skitchkit.models;

public class SkitchDomEllipse extends SkitchDomVector {

    public SkitchDomEllipse(String path, SkitchDomColor strokeColor, SkitchDomColor fillColor, float lineWidth) {
        super(path, strokeColor, fillColor, lineWidth);
    }
}
