// Part of the stand-in for skitchkit's views (com.evernote.skitchkit.views): draws the nodes of a
// drawing plainly on an android Canvas: shapes stroked and filled, texts, stamp frames, bitmaps.
package com.evernote.skitchkit.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.SkitchDomTraverser;

public class SkitchDomCanvasRenderer extends SkitchDomTraverser {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Canvas canvas;

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void execute(SkitchDomArrow node) {
        execute((SkitchDomVector) node);
    }

    @Override
    public void execute(SkitchDomVector node) {
        if (node.getFillColor() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(node.getFillColor().argb());
            canvas.drawPath(node.getAndroidPath(), paint);
        }
        if (node.getStrokeColor() != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(node.getLineWidth());
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(node.getStrokeColor().argb());
            canvas.drawPath(node.getAndroidPath(), paint);
        }
    }

    @Override
    public void execute(SkitchDomText node) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(node.getFont().getSize());
        paint.setColor(node.getFillColor() != null ? node.getFillColor().argb() : Color.BLACK);
        float y = node.getOrigin().getY();
        for (String line : node.getText().split("\n")) {
            y += node.getFont().getSize();
            canvas.drawText(line, node.getOrigin().getX(), y, paint);
        }
    }

    @Override
    public void execute(SkitchDomStamp node) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.RED);
        canvas.drawOval(node.getFrame().getRectF(), paint);
    }

    @Override
    public void execute(SkitchDomBitmap node) {
        if (node.getBitmap() != null) {
            canvas.drawBitmap(node.getBitmap(), 0, 0, null);
        }
    }

    @Override
    public void execute(SkitchDomNode node) {
        // a node of no known kind has nothing to draw
    }
}
