package com.evernote.ui;

import android.widget.AbsListView;

/**
 * A list scroll listener that reports each scroll step through onSlide, with the change of the
 * first visible position since the previous step (0 on the first step).
 */
abstract class SlideScrollListener implements AbsListView.OnScrollListener {

    private int lastFirstVisible = -1;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        int delta = lastFirstVisible < 0 ? 0 : firstVisible - lastFirstVisible;
        lastFirstVisible = firstVisible;
        onSlide(view, firstVisible, visibleCount, totalCount, delta);
    }

    public abstract void onSlide(AbsListView view, int firstVisible, int visibleCount, int totalCount, int delta);
}
