// Stand-in for skitchkit's ActiveNodeFactory (com.evernote.skitchkit.views.active): makes the editable
// ActiveNode for a node of the drawing shown on a host view, at the view's scale.
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;

public interface ActiveNodeFactory {
    ActiveNode createView(SkitchDomNode node, SkitchActiveDrawingView parent, float scale, float scaleY);
}
