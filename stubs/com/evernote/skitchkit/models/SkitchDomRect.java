// Stand-in for skitchkit's SkitchDomRect (com.evernote.skitchkit.models): a rectangle of a drawing,
// its origin and size.
package com.evernote.skitchkit.models;

import android.graphics.RectF;

public class SkitchDomRect {

    private float x;
    private float y;
    private float width;
    private float height;

    public SkitchDomRect() {
    }

    public SkitchDomRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public RectF getRectF() {
        return new RectF(x, y, x + width, y + height);
    }
}
