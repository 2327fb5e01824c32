/*
 * Defines what a flex layout host exposes for laying its items out in flex lines: children by
 * plain and reordered index, padding on each side, main-axis direction, align-content and max-line
 * settings, child measure specs, and its FlexLine list, which can be replaced whole through
 * setFlexLines or grown one line at a time through addFlexLine.
 */
package com.obnevio.discoveryinxiang.ui.flexbox;

import android.view.View;

import java.util.List;

public interface FlexContainer {
    void addFlexLine(FlexLine flexLine);

    void addViewAt(int i, View view);

    int getAlignContent();

    int getChildHeightMeasureSpec(View view, int i, int i2);

    int getChildMeasureSpec(int i, int i2, int i3);

    int getChildWidthMeasureSpec(int i, int i2, int i3);

    int getContentHeight();

    View getFlexItemAt(int i);

    int getFlexItemCount();

    int getFlexLineCount();

    List<FlexLine> getFlexLines();

    int getFlexDirection();

    int getLargestMainSize();

    int getLargestMainSizeLine();

    int getMaxLine();

    View getReorderedFlexItemAt(int i);

    int getPaddingBottom();

    int getPaddingEnd();

    int getPaddingLeft();

    int getPaddingRight();

    int getPaddingStart();

    int getPaddingTop();

    int getViewCrossSize(View view);

    boolean isMainAxisHorizontal();

    void layoutItemInLine(View view, int i, int i2, FlexLine flexLine);

    void setFlexLines(List<FlexLine> list);
}
