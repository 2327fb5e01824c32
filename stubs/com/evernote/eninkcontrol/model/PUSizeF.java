// Stand-in for the ink control's PUSizeF (com.evernote.eninkcontrol.model): the size of an ink page.
package com.evernote.eninkcontrol.model;

public final class PUSizeF {

    private final float width;
    private final float height;

    public PUSizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
