// Stand-in for skitchkit's ActiveArrow (com.evernote.skitchkit.views.active): a SkitchDomArrow being edited on a
// drawing view.
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;

public class ActiveArrow extends ActiveNode {

    public ActiveArrow(SkitchDomArrow node, SkitchActiveDrawingView host) {
        super(node, host);
    }
}
