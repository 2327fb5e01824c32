// Stand-in for skitchkit's ActiveVector (com.evernote.skitchkit.views.active): a SkitchDomVector being edited on a
// drawing view.
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;

public class ActiveVector extends ActiveNode {

    public ActiveVector(SkitchDomVector node, SkitchActiveDrawingView host) {
        super(node, host);
    }
}
