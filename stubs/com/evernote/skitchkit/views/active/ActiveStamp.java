// Stand-in for skitchkit's ActiveStamp (com.evernote.skitchkit.views.active): a SkitchDomStamp being edited on a
// drawing view.
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;

public class ActiveStamp extends ActiveNode {

    public ActiveStamp(SkitchDomStamp node, SkitchActiveDrawingView host) {
        super((SkitchDomNode) node, host);
    }
}
