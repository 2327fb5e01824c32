// Part of the stand-in for the ink control (com.evernote.eninkcontrol.pageview): the view of the current
// ink page: draws its image and strokes, takes pen, highlighter and eraser input, and moves between pages.
package com.evernote.eninkcontrol.pageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.obnevio.R;

@SuppressLint("ViewConstructor")
public class InkPageView extends View {

    private final InkPageController controller;
    private final Paint testPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path currentPath;
    private final int[] offset = new int[2];

    InkPageView(Context context, InkPageController controller) {
        super(context);
        this.controller = controller;
        testPaint.setColor(Color.GRAY);
        testPaint.setTextSize(24);
    }

    /** up_navbutton_id: previous page; down_navbutton_id: next page; add_navbutton_id: a new page. */
    public void onNavigationButtonClicked(View button, Runnable onDone) {
        int id = button.getId();
        if (id == R.id.up_navbutton_id) {
            controller.showPage(controller.getCurrentPageIndex() - 1);
        } else if (id == R.id.down_navbutton_id) {
            controller.showPage(controller.getCurrentPageIndex() + 1);
        } else if (id == R.id.add_navbutton_id) {
            controller.addPage();
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) controller.getPageSize().getWidth();
        int height = (int) controller.getPageSize().getHeight();
        height += controller.getListener() == null ? 0 : controller.getListener().getInkHeightAdjustment(height, false);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        offset[0] = 0;
        offset[1] = 0;
        if (controller.getListener() != null) {
            controller.getListener().getInkOffset(offset);
        }
        canvas.save();
        canvas.translate(offset[0], offset[1]);
        controller.drawPage(canvas, controller.getCurrentPage());
        if (currentPath != null) {
            canvas.drawPath(currentPath, controller.newStrokePaint());
        }
        canvas.restore();
        if (controller.isTestMode()) {
            canvas.drawText("page " + (controller.getCurrentPageIndex() + 1) + "/" + controller.getPageCount()
                    + ", strokes " + controller.getCurrentPage().strokes.size(), 8, 32, testPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller.getListener() != null && controller.getListener().isInkBlocking()) {
            return false;
        }
        float x = event.getX() - offset[0];
        float y = event.getY() - offset[1];
        InkPage page = controller.getCurrentPage();
        boolean erasing = controller.getMode() == InkPageController.MODE_ERASER;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (erasing) {
                    pick(page, x, y);
                } else {
                    currentPath = new Path();
                    currentPath.moveTo(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (erasing) {
                    pick(page, x, y);
                } else if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                InkPageTransaction transaction = controller.getCurrentTransaction();
                if (erasing) {
                    if (!page.selection.isEmpty()) {
                        transaction.beginEdit();
                        page.strokes.removeAll(page.selection);
                        page.clearSelection();
                        transaction.markDirty();
                        transaction.endEdit();
                    }
                } else if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    transaction.beginEdit();
                    page.strokes.add(new InkPage.Stroke(currentPath, controller.newStrokePaint()));
                    transaction.markDirty();
                    transaction.endEdit();
                    currentPath = null;
                }
                controller.refreshView();
                return true;
            case MotionEvent.ACTION_CANCEL:
                currentPath = null;
                page.clearSelection();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /** Adds the strokes whose bounds hold the point (with a margin) to the eraser's selection. */
    private void pick(InkPage page, float x, float y) {
        RectF bounds = new RectF();
        for (InkPage.Stroke stroke : page.strokes) {
            stroke.path.computeBounds(bounds, true);
            float margin = stroke.paint.getStrokeWidth() + 8;
            bounds.inset(-margin, -margin);
            if (bounds.contains(x, y) && !page.selection.contains(stroke)) {
                page.selection.add(stroke);
            }
        }
    }
}
