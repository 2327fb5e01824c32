// Stand-in for DragSortListView's controller (com.mobeta.android.dslv.DragSortController): the list's touch listener
// that starts a drag, and a FloatViewManager that shows a picture of the dragged row.
package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    /** dragInitMode: the drag starts as soon as a row is touched. */
    public static final int ON_DOWN = 0;
    /** dragInitMode: the drag starts on a long press on a row. */
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView listView;
    private final int dragHandleId;
    private final int dragInitMode;
    private final GestureDetector detector;
    private boolean removeEnabled;
    private Bitmap floatBitmap;

    /**
     * dragHandleId: the view in a row that must be touched to drag it (0: anywhere on the row). removeMode,
     * clickRemoveId and flingHandleId belong to removal, which this list does not offer.
     */
    public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode,
                              int clickRemoveId, int flingHandleId) {
        this.listView = listView;
        this.dragHandleId = dragHandleId;
        this.dragInitMode = dragInitMode;
        this.detector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (DragSortController.this.dragInitMode == ON_DOWN) {
                    tryStartDrag(e);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (DragSortController.this.dragInitMode != ON_DOWN) {
                    tryStartDrag(e);
                }
            }
        });
    }

    /** Removal by swipe is not offered by this list; the setting is kept for callers that turn it off. */
    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }


    private void tryStartDrag(MotionEvent e) {
        int listPos = startDragPosition(e);
        if (listPos == DragSortListView.INVALID_POSITION) {
            return;
        }
        View row = listView.getChildAt(listPos - listView.getFirstVisiblePosition());
        int deltaY = row == null ? 0 : (int) e.getY() - row.getTop();
        listView.startDrag(listPos - listView.getHeaderViewsCount(), deltaY);
    }

    /** The list position of the row a drag would start from, or -1 when the touch is on no draggable row. */
    public int startDragPosition(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int listPos = listView.pointToPosition(x, y);
        int headers = listView.getHeaderViewsCount();
        int footersStart = listView.getCount() - listView.getFooterViewsCount();
        if (listPos == DragSortListView.INVALID_POSITION || listPos < headers || listPos >= footersStart) {
            return DragSortListView.INVALID_POSITION;
        }
        if (dragHandleId != 0) {
            View row = listView.getChildAt(listPos - listView.getFirstVisiblePosition());
            View handle = row == null ? null : row.findViewById(dragHandleId);
            if (handle == null) {
                return DragSortListView.INVALID_POSITION;
            }
            int[] rowLoc = new int[2];
            int[] handleLoc = new int[2];
            row.getLocationOnScreen(rowLoc);
            handle.getLocationOnScreen(handleLoc);
            int hx = handleLoc[0] - rowLoc[0];
            int hy = handleLoc[1] - rowLoc[1] + row.getTop();
            if (x < hx || x > hx + handle.getWidth() || y < hy || y > hy + handle.getHeight()) {
                return DragSortListView.INVALID_POSITION;
            }
        }
        return listPos;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!listView.isDragEnabled() || listView.isDragging()) {
            return false;
        }
        detector.onTouchEvent(ev);
        return false;
    }

    /** A picture of the row at adapter position {@code position}. */
    @Override
    public View onCreateFloatView(int position) {
        View row = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return null;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        ImageView image = new ImageView(listView.getContext());
        image.setImageBitmap(floatBitmap);
        return image;
    }

    /** The picture goes wherever the list puts it. */
    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        if (floatView instanceof ImageView) {
            ((ImageView) floatView).setImageDrawable(null);
        }
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
    }
}
