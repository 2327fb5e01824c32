// Stand-in for skitchkit's ActiveNode (com.evernote.skitchkit.views.active): a node of the drawing while
// it is being edited on its drawing view, drawn over the document.
package com.evernote.skitchkit.views.active;

import android.graphics.Canvas;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.evernote.skitchkit.views.SkitchDomCanvasRenderer;

import java.util.Collections;

public abstract class ActiveNode {

    private final SkitchDomNode node;
    private final SkitchActiveDrawingView host;
    private final SkitchDomCanvasRenderer renderer = new SkitchDomCanvasRenderer();

    protected ActiveNode(SkitchDomNode node, SkitchActiveDrawingView host) {
        this.node = node;
        this.host = host;
    }

    public SkitchDomNode getNode() {
        return node;
    }

    public SkitchActiveDrawingView getHost() {
        return host;
    }

    public void draw(Canvas canvas) {
        renderer.setCanvas(canvas);
        renderer.traverseNodes(new SkitchDomDocument(new SkitchDomRect(), Collections.singletonList(node)));
    }
}
