// Stand-in for skitchkit's ActiveLine (com.evernote.skitchkit.views.active): a SkitchDomLine being edited on a
// drawing view.
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;

public class ActiveLine extends ActiveNode {

    public ActiveLine(SkitchDomLine node, SkitchActiveDrawingView host) {
        super(node, host);
    }
}
