/*
 * Holds one line of a flex layout: the items it spans, its sizes and grow and shrink totals, and a
 * bounding box that updateBounds widens one view at a time.
 */
package com.obnevio.discoveryinxiang.ui.flexbox;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FlexLine {
    int crossMaxSize;
    int firstIndex;
    int itemCount;
    List<Integer> itemIndices = new ArrayList<>();
    int lastIndex;
    int mainSizeSpan;
    /**
     * Bounds start at opposite extremes so the first updateBounds call takes that view's edges.
     */
    int maxBottom = Integer.MIN_VALUE;
    int maxMainSize;
    int maxRight = Integer.MIN_VALUE;
    int minLeft = Integer.MAX_VALUE;
    int minMainSize;
    int minTop = Integer.MAX_VALUE;
    boolean hasGrow;
    boolean hasShrink;
    float totalFlexGrow;
    float totalFlexShrink;
    int sumCrossSize;
    int totalLength;

    FlexLine() {
    }

    public int getMainSize() {
        return this.maxMainSize - this.minMainSize;
    }

    void updateBounds(View view, int i, int i2, int i3, int i4) {
        FlexItem flexItem = (FlexItem) view.getLayoutParams();
        // A view with left 20, left margin 4 and an i of 2 gives 14 as the candidate minLeft.
        this.minLeft = Math.min(this.minLeft, (view.getLeft() - flexItem.getMarginLeft()) - i);
        this.minTop = Math.min(this.minTop, (view.getTop() - flexItem.getMarginTop()) - i2);
        this.maxRight = Math.max(this.maxRight, view.getRight() + flexItem.getMarginRight() + i3);
        this.maxBottom = Math.max(this.maxBottom, view.getBottom() + flexItem.getMarginBottom() + i4);
    }
}
