// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.Rectangle, a page box, handed on to OpenPDF's com.lowagie.text.Rectangle.
package com.itextpdf.text;

public class Rectangle {
    private final com.lowagie.text.Rectangle rect;

    public Rectangle(com.lowagie.text.Rectangle rect) {
        this.rect = rect;
    }

    public float getLeft() {
        return rect.getLeft();
    }

    public float getBottom() {
        return rect.getBottom();
    }

    public float getWidth() {
        return rect.getWidth();
    }

    public float getHeight() {
        return rect.getHeight();
    }

    /** The box turned by 90 degrees. */
    public Rectangle rotate() {
        return new Rectangle(rect.rotate());
    }
}
