package com.obnevio.discoveryinxiang.ui.flexbox;

/**
 * The layout parameters of a child in a flex layout, as far as the line bounds read them: the
 * child's margins on each side.
 */
public interface FlexItem {
    int getMarginLeft();

    int getMarginTop();

    int getMarginRight();

    int getMarginBottom();
}
