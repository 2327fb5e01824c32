// Stand-in for skitchkit's ActivePolygon (com.evernote.skitchkit.views.active): a SkitchDomPolygon being edited on a
// drawing view.
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomPolygon;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;

public class ActivePolygon extends ActiveNode {

    public ActivePolygon(SkitchDomPolygon node, SkitchActiveDrawingView host) {
        super(node, host);
    }
}
