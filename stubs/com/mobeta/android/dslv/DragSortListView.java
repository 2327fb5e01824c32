// Stand-in for DragSortListView (com.mobeta.android.dslv.DragSortListView): a ListView whose rows can be dragged to a
// new place. A drag starts from the controller (by default a long press on a row); while it runs, the row's float view
// follows the finger and is drawn over the list; on release the DropListener gets the adapter positions (headers not
// counted) it moved from and to.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DragSortListener extends DropListener, DragListener {
    }

    /** Builds the view that follows the finger during a drag, may move it, and is told when it is dropped. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

        void onDestroyFloatView(View floatView);
    }

    private FloatViewManager floatViewManager;
    private DropListener dropListener;
    private DragListener dragListener;
    private boolean dragEnabled = true;
    private View floatingHeader;

    private View floatView;
    private int srcPos = -1;
    private int curPos = -1;
    private int touchOffsetY;
    private final Point floatPoint = new Point();
    private final Point touchPoint = new Point();

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DragSortController controller = new DragSortController(this, 0, DragSortController.ON_LONG_PRESS, 0, 0, 0);
        floatViewManager = controller;
        setOnTouchListener(controller);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragSortListener(DragSortListener listener) {
        dropListener = listener;
        dragListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** A view shown over the top of the list: while it is visible, a dragged row stays below it. */
    public void setFloatingHeader(View header) {
        floatingHeader = header;
    }

    /** Whether a row is being dragged. */
    public boolean isDragging() {
        return floatView != null;
    }

    /**
     * Starts dragging the row at adapter position {@code position}; the finger is {@code deltaY} pixels below the row's
     * top. False when dragging is off or already running.
     */
    public boolean startDrag(int position, int deltaY) {
        if (!dragEnabled || floatView != null || floatViewManager == null) {
            return false;
        }
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        View view = floatViewManager.onCreateFloatView(position);
        if (view == null) {
            return false;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                row != null ? MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        floatView = view;
        srcPos = position;
        curPos = position;
        touchOffsetY = deltaY;
        floatPoint.set(getPaddingLeft(), row != null ? row.getTop() : 0);
        touchPoint.set(0, floatPoint.y + deltaY);
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }

    private void moveFloat(int x, int y) {
        touchPoint.set(x, y);
        floatPoint.set(getPaddingLeft(), y - touchOffsetY);
        if (floatingHeader != null && floatingHeader.getVisibility() == VISIBLE) {
            floatPoint.y = Math.max(floatPoint.y, floatingHeader.getBottom() - getTop());
        }
        floatViewManager.onDragFloatView(floatView, floatPoint, touchPoint);
        if (floatView == null) {
            return;
        }
        int target = targetPosition();
        if (target != curPos) {
            if (dragListener != null) {
                dragListener.drag(curPos, target);
            }
            curPos = target;
        }
        invalidate();
    }

    /** The adapter position under the middle of the float view. */
    private int targetPosition() {
        int middle = floatPoint.y + floatView.getHeight() / 2;
        int listPos = pointToPosition(getWidth() / 2, middle);
        int headers = getHeaderViewsCount();
        int count = getCount() - headers - getFooterViewsCount();
        if (listPos == INVALID_POSITION) {
            return middle < 0 || getChildCount() == 0 || middle < getChildAt(0).getTop() ? Math.max(0, getFirstVisiblePosition() - headers) : count - 1;
        }
        return Math.max(0, Math.min(count - 1, listPos - headers));
    }

    /** Ends the drag: the row is dropped where it is now (remove is not offered by this list). */
    public boolean stopDrag(boolean remove) {
        if (floatView == null) {
            return false;
        }
        View dropped = floatView;
        int from = srcPos;
        int to = curPos;
        clearDrag(dropped);
        if (dropListener != null) {
            dropListener.drop(from, to);
        }
        return true;
    }

    /** Ends the drag without moving anything. */
    public void cancelDrag() {
        if (floatView != null) {
            clearDrag(floatView);
        }
    }

    private void clearDrag(View dropped) {
        floatView = null;
        srcPos = -1;
        curPos = -1;
        floatViewManager.onDestroyFloatView(dropped);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloat((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                moveFloat((int) ev.getX(), (int) ev.getY());
                stopDrag(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(floatPoint.x, floatPoint.y);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
