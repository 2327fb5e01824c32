// Stand-in for skitchkit's SkitchDomPoint (com.evernote.skitchkit.models): a point of a drawing.
package com.evernote.skitchkit.models;

public class SkitchDomPoint {

    private float x;
    private float y;

    public SkitchDomPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
