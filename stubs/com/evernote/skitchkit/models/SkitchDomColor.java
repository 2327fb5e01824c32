// Part of the stand-in for skitchkit's models (com.evernote.skitchkit.models): a colour of a drawing,
// as an ARGB int.
package com.evernote.skitchkit.models;

import android.graphics.Color;

public class SkitchDomColor {

    private final int argb;

    public SkitchDomColor(int argb) {
        this.argb = argb;
    }

    public int argb() {
        return argb;
    }

    /** Opacity, 0 (clear) to 1 (opaque). */
    public float getAlpha() {
        return Color.alpha(argb) / 255f;
    }
}
