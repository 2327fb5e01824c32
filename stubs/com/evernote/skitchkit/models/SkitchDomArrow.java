// Stand-in for skitchkit's SkitchDomArrow (com.evernote.skitchkit.models): a drawn arrow, a vector shape.
package com.evernote.skitchkit.models;

public class SkitchDomArrow extends SkitchDomVector {

    public SkitchDomArrow(String path, SkitchDomColor strokeColor, SkitchDomColor fillColor, float lineWidth) {
        super(path, strokeColor, fillColor, lineWidth);
    }
}
