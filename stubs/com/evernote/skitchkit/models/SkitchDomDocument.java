// Stand-in for skitchkit's SkitchDomDocument (com.evernote.skitchkit.models): one drawing (or the
// markup of one page), its frame and its nodes in drawing order.
package com.evernote.skitchkit.models;

import java.util.ArrayList;
import java.util.List;

public class SkitchDomDocument {

    private final SkitchDomRect frame;
    private final List<SkitchDomNode> nodes;
    private Float contentScaleFactor;

    public SkitchDomDocument(SkitchDomRect frame, List<SkitchDomNode> nodes) {
        this.frame = frame;
        this.nodes = new ArrayList<>(nodes);
    }

    public SkitchDomRect getFrame() {
        return frame;
    }

    public List<SkitchDomNode> getNodes() {
        return nodes;
    }

    /** How many pixels a unit of the drawing takes; null until set. */
    public Float getContentScaleFactor() {
        return contentScaleFactor;
    }

    public void setContentScaleFactor(float contentScaleFactor) {
        this.contentScaleFactor = contentScaleFactor;
    }
}
