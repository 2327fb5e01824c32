// Stand-in for iText 5 (AGPL, not used here): com.itextpdf.text.Image, an image to place on a page, handed on to OpenPDF's
// com.lowagie.text.Image.
package com.itextpdf.text;

import java.io.IOException;

public class Image {
    final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    public static Image getInstance(byte[] imgb) throws DocumentException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imgb));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void setAbsolutePosition(float absoluteX, float absoluteY) {
        image.setAbsolutePosition(absoluteX, absoluteY);
    }

    /** The OpenPDF image behind this one. */
    public com.lowagie.text.Image unwrap() {
        return image;
    }
}
