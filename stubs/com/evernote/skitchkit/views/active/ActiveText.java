// Stand-in for skitchkit's ActiveText (com.evernote.skitchkit.views.active): a SkitchDomText being edited on a
// drawing view.
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;

public class ActiveText extends ActiveNode {

    public ActiveText(SkitchDomText node, SkitchActiveDrawingView host) {
        super(node, host);
    }
}
