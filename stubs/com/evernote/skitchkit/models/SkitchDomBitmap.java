// Stand-in for skitchkit's SkitchDomBitmap (com.evernote.skitchkit.models): an image in a drawing,
// stored by its uri; the bitmap is loaded on import.
package com.evernote.skitchkit.models;

import android.graphics.Bitmap;

public class SkitchDomBitmap extends SkitchDomNode {

    private String uri;
    private transient Bitmap bitmap;

    public SkitchDomBitmap(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
