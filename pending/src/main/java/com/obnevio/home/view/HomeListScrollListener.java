/*
 * Forwards AbsListView scroll callbacks from a HomeRefreshLayout's list content to the layout's
 * optional scrollListener, then on each onScroll lets the layout react through
 * HomeRefreshLayout.onContentScrolled.
 */
package com.obnevio.home.view;

import android.widget.AbsListView;

class HomeListScrollListener implements AbsListView.OnScrollListener {

    final HomeRefreshLayout refreshLayout;

    HomeListScrollListener(final HomeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        if (refreshLayout.scrollListener != null) {
            refreshLayout.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Runs after the forwarded callback, and runs even when no scrollListener is set.
        HomeRefreshLayout.onContentScrolled(refreshLayout);
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (refreshLayout.scrollListener != null) {
            refreshLayout.scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
