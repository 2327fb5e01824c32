// Stand-in for skitchkit's SkitchDomPolygon (com.evernote.skitchkit.models): a drawn polygon, a vector shape.
package com.evernote.skitchkit.models;

public class SkitchDomPolygon extends SkitchDomVector {

    public SkitchDomPolygon(String path, SkitchDomColor strokeColor, SkitchDomColor fillColor, float lineWidth) {
        super(path, strokeColor, fillColor, lineWidth);
    }
}
