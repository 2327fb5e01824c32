// Stand-in for skitchkit's ActiveEllipse (com.evernote.skitchkit.views.active): a SkitchDomEllipse being edited on a
// drawing view.
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;

public class ActiveEllipse extends ActiveNode {

    public ActiveEllipse(SkitchDomEllipse node, SkitchActiveDrawingView host) {
        super(node, host);
    }
}
