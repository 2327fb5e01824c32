package com.evernote.ui.animation;

import androidx.transition.Fade;

/** The cross-fade of a fragment swapped in or out without a slide (both ways: in and out). */
public class ENFade extends Fade {

    public ENFade() {
        super(Fade.IN | Fade.OUT);
    }
}
