// Stand-in for skitchkit's SkitchActiveDrawingView (com.evernote.skitchkit.views): the view that shows
// a drawing with the node being edited (its active node) and the wet-pen stroke over it, and makes the
// drawing's edit operations.
package com.evernote.skitchkit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.operations.SkitchOperationFactory;
import com.evernote.skitchkit.views.active.ActiveNode;
import com.evernote.skitchkit.views.active.wetpen.WetPen;
import com.evernote.skitchkit.views.active.wetpen.WetPenManager;

public class SkitchActiveDrawingView extends View {

    private final SkitchDomCanvasRenderer renderer = new SkitchDomCanvasRenderer();
    private SkitchDomDocument document;
    private SkitchOperationFactory operationFactory = new SkitchOperationFactory(null);
    private ActiveNode activeNode;

    public SkitchActiveDrawingView(Context context) {
        super(context);
    }

    public SkitchActiveDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDocument(SkitchDomDocument document) {
        this.document = document;
        this.operationFactory = new SkitchOperationFactory(document);
        invalidate();
    }

    public SkitchOperationFactory getOperationFactory() {
        return operationFactory;
    }

    /** Makes the node the one being edited; it is drawn over the document. */
    public void setActiveNode(ActiveNode activeNode) {
        this.activeNode = activeNode;
        invalidate();
    }

    /** Ends the edit in progress: the active node is let go and the drawing shown as it is. */
    public void finishActiveDrawing() {
        activeNode = null;
        invalidate();
    }

    /** Redraws after the wet-pen stroke changed or was removed. */
    public void refreshWetPenLayer() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.setCanvas(canvas);
        renderer.traverseNodes(document);
        if (activeNode != null) {
            activeNode.draw(canvas);
        }
        WetPen wetPen = WetPenManager.getInstance().getCurrentWetPen();
        if (wetPen != null) {
            wetPen.draw(canvas);
        }
    }
}
