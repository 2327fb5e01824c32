/*
 * Limits drag-to-reorder in a note list to rows of enabled groups and keeps the dragged row inside
 * its own group. onCreateFloatView records the drag start and the group's drop bounds as list
 * positions, meaning adapter positions plus the header count. onDragFloatView reads those bounds
 * on every move and clamps the float's y coordinate to them. Removal through the controller is
 * switched off in the constructor.
 */
package com.evernote.util;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.ui.ExpandableAdapter;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.helper.NoteListCursor;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortController;
import com.obnevio.R;

public class NoteListDragController extends DragSortController {
    private NoteListFragment fragment;
    private DragSortListView listView;
    private ExpandableAdapter adapter;
    
    private int dragStartPosition;
    
    private int dropTopPosition;
    
    private int dropBottomPosition;
    

    public NoteListDragController(NoteListFragment fragment,
            DragSortListView listView, ExpandableAdapter adapter) {
        super(listView, 0, 2, 0, 0, 0);
        this.setRemoveEnabled(false);
        this.fragment = fragment;
        this.listView = listView;
        this.adapter = adapter;
    }
    
    @Override
    public int startDragPosition(MotionEvent ev) {
        int ret = super.startDragPosition(ev);

        // The controller works in list positions, which include header views, while the adapter's
        // positions exclude them.
        int position = ret - listView.getHeaderViewsCount();
        int groupIndex = adapter.getGroupIndex(position);
        if (adapter.isGroupEnabled(groupIndex)) {
            return ret;
        }
        else {
            // Returning -1 refuses the drag for rows of a disabled group.
            return -1; //this is an invalid position
        }
    }

    @Override
    public View onCreateFloatView(int position) {
        // position is an adapter position, so headers are added back to store list positions; with
        // one header and a group at rawPosition 3 holding 4 items, dropTopPosition is 4 and
        // dropBottomPosition is 8.
        dragStartPosition = position + listView.getHeaderViewsCount();
        
        int groupIndex = adapter.getGroupIndex(position);
        NoteListCursor.Group2 group = adapter.getGroupInfo(groupIndex);
        
        int start = group.rawPosition;
        dropTopPosition = start + listView.getHeaderViewsCount();
        
        int end = group.rawPosition + group.itemCount;
        dropBottomPosition = end + listView.getHeaderViewsCount();

        View view = null;
        if (this.adapter != null) {
            view = this.adapter.getView(position, null, this.listView);
        }
        if (view != null) {
            view.setBackgroundResource(R.color.reminder_bg_dragged);
        }
        fragment.showReminderActionMode();

        return view;
    }
    
    /**
     * Nothing to release: the float view is a fresh adapter row built in onCreateFloatView.
     */
    @Override
    public void onDestroyFloatView(View floatView) {

    }
    
    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        super.onDragFloatView(floatView, floatPoint, touchPoint);
        
        // getChildAt indexes visible children only, so each bound applies only while its row is on
        // screen; a null child leaves the point as it is.
        int first = listView.getFirstVisiblePosition();
        
        if (first <= dropTopPosition) {
            View top = listView.getChildAt(dropTopPosition - first);
            if (top != null) {
                int bottom = top.getBottom();
                
                // The float cannot rise above the bottom edge of the row at dropTopPosition.
                if (floatPoint.y < bottom) {
                    floatPoint.y = bottom;
                }
            }
        }
        
        if (dropBottomPosition >= first) {
            View bottom = listView.getChildAt(dropBottomPosition - first);
            if (bottom != null) {
                int top = bottom.getTop();
                int height = bottom.getBottom() - top;
                // The float may sink to the middle of the row at dropBottomPosition, 550 for a row
                // spanning 500 to 600, or only to its top edge when the drag started on that row.
                int threshold = bottom.getTop() + height / 2;
                
                if (dropBottomPosition - dragStartPosition == 0) {
                    threshold = bottom.getTop();
                }
                
                if (floatPoint.y > threshold) {
                    floatPoint.y = threshold;
                }
            }
        }
        
    }
}
