/*
 * LinearLayoutManager whose smooth scrolling stops with the target item centred in the
 * RecyclerView, rather than just moved into view. Each smoothScrollToPosition request builds a
 * fresh CenterSmoothScroller. The scroller overrides only calculateDtToFit, so
 * LinearSmoothScroller still handles the timing and the search for the target view.
 */
package com.obnevio.everscan;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(final Context context, final AttributeSet set, final int defStyleAttr, final int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
    }
    
    public CenterLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
    
    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int targetPosition) {
        final CenterSmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(targetPosition);
        this.startSmoothScroll(smoothScroller);
    }
    
    private static class CenterSmoothScroller extends LinearSmoothScroller
    {
        CenterSmoothScroller(final Context context) {
            super(context);
        }
        
        // Distance that brings the centre of the view to the centre of the box.
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, final int boxEnd, final int snapPreference) {
            // Example: a box spanning 0..1000 and a view spanning 100..300 give 500 - 200 = 300,
            // so the view moves to 400..600. snapPreference is ignored, and integer halving can
            // leave an odd-sized view one pixel off centre.
            return ((boxEnd - boxStart) / 2 + boxStart) - ((viewEnd - viewStart) / 2 + viewStart);
        }
    }
    
}
