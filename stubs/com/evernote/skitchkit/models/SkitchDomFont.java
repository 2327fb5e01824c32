// Part of the stand-in for skitchkit's models (com.evernote.skitchkit.models): the font of a text node.
package com.evernote.skitchkit.models;

public class SkitchDomFont {

    private final float size;

    public SkitchDomFont(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }
}
