// Stand-in for skitchkit's SkitchedPDFThumbnailView (com.evernote.skitchkit.views.pdf): the preview of
// a page's markup, drawn plainly and scaled to the view.
package com.evernote.skitchkit.views.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.views.SkitchDomCanvasRenderer;

public class SkitchedPDFThumbnailView extends View {

    private final SkitchDomCanvasRenderer renderer = new SkitchDomCanvasRenderer();
    private SkitchDomDocument document;

    public SkitchedPDFThumbnailView(Context context) {
        super(context);
    }

    public SkitchedPDFThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page's markup to show; null shows nothing. */
    public void setDocument(SkitchDomDocument document) {
        this.document = document;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (document == null) {
            return;
        }
        RectF frame = document.getFrame().getRectF();
        canvas.save();
        if (frame.width() > 0 && frame.height() > 0) {
            canvas.scale(getWidth() / frame.width(), getHeight() / frame.height());
        }
        canvas.translate(-frame.left, -frame.top);
        renderer.setCanvas(canvas);
        renderer.traverseNodes(document);
        canvas.restore();
    }
}
